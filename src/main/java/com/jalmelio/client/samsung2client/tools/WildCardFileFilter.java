/*
 * Translates the mask once into a compiled regular expression, which accept then matches against
 * each whole name.
 */
package com.jalmelio.client.samsung2client.tools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match a DOS mask sent by the server: '*' matches any run of
 * characters, '?' exactly one, and case is ignored. As on DOS, a trailing ".*" also matches names
 * without a dot, so "*.*" matches every name.
 */
public class WildCardFileFilter implements FilenameFilter
{
	private Pattern m_pattern;

	public WildCardFileFilter(String mask)
	{
		String tail = "";
		if (mask.endsWith(".*")) {
			mask = mask.substring(0, mask.length() - 2);
			tail = "(\\..*)?";
		}
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < mask.length(); i++) {
			char c = mask.charAt(i);
			// For "*.txt" the loop builds ".*\.txt". "*.*" first loses its tail, leaves ".*" and
			// gains the optional "(\..*)?", so "README" matches too. Anything that is neither
			// letter nor digit is escaped, so '.', '+' or '(' stay literal.
			if (c == '*')
				re.append(".*");
			else if (c == '?')
				re.append('.');
			else if (Character.isLetterOrDigit(c))
				re.append(c);
			else
				re.append('\\').append(c);
		}
		m_pattern = Pattern.compile(re + tail, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}

	public boolean accept(File dir, String name)
	{
		return m_pattern.matcher(name).matches();
	}
}
