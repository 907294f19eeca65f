package com.jalmelio.client.samsung2client.applist;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Loads the Play Store details page for an id and extracts the description, screenshot paths and
 * company name. Each getter returns null until its value is found.
 */
public class PlayStoreParser 
{
	private static final String m_szTAG = "Jalmelio";
	private static final String m_szPlayStorePrefix = "https://play.google.com/store/apps/details?id="; 
	private static final String m_szDescriptionId = "doc-original-text";
	private static final String m_szItemProp = "itemprop";
	private static final String m_szScreenShotProp = "screenshot";
	private static final String m_szCompanyProp = "author";
	private static final String m_szScreenPathTag = "data-baseUrl";
	private static final String m_szNameTag = "name";
	private static final String m_szContentTag = "content";
	private String m_szPlayID = "";
	private boolean m_parsed;
	private String m_szCompanyText = null;
	private String m_szDescriptionText = null;
	private ArrayList<String> m_alScreenShots = null;

	public PlayStoreParser(String szPlayID)
	{
		m_szPlayID = szPlayID;
		m_parsed = false;
	}
	
	/**
	 * Returns false for an empty id or a network failure. Returns true once the page loads, even
	 * if nothing is found. The company text is not reset, so a value from an earlier call can
	 * remain.
	 */
	public Boolean Navigate() 
    {
		ALog.i(m_szTAG, "PlayStoreParser:Navigate");
		
		if ((m_szPlayID == null) || (m_szPlayID.length() == 0))
			return false;

		m_alScreenShots = null;
		m_szDescriptionText = null;
		m_parsed = false;

    	String szSitePath = m_szPlayStorePrefix + m_szPlayID;
		Document docPlaySite;
    	
		try {
			Connection c = Jsoup.connect(szSitePath);
			c.timeout(10000);
    		docPlaySite = c.get();
    	}
    	catch (IOException e)
    	{
    		ALog.e(m_szTAG, "Exception: " + e.getMessage());
    		return false;
    	}

    	m_parsed = true;
		Element content = docPlaySite.getElementById(m_szDescriptionId);
		if (content != null)
		{
			// Convert the description to text, keeping line breaks ('\n')
			String szInnerHTML = content.html();
			String szTextSrc = content.text();
			// Turns br and p tags into newlines and drops closing p tags; all other markup stays.
			String szFormatSrc = szInnerHTML.replaceAll("(?i)<br[^>]*>", "\n").replaceAll("<p>", "\n").replaceAll("</p>", "");
			String szText = "";
			
			// Two cursors merge the inputs: the markup supplies line breaks and text() supplies
			// decoded characters. An entity such as "&amp;" takes one character from text() and
			// skips the markup up to ';'. A markup newline consumes one space from text().
			// Characters that do not match are skipped. The loop stops when either source runs
			// out, so markup without text gives an empty description.
			int iTextSrcIdx = 0, iFmtSrcIdx = 0;
			String szCharA, szCharB;
			while (iFmtSrcIdx < szFormatSrc.length() && iTextSrcIdx < szTextSrc.length())
			{
				szCharA = szFormatSrc.substring(iFmtSrcIdx, iFmtSrcIdx + 1);
				szCharB = szTextSrc.substring(iTextSrcIdx, iTextSrcIdx + 1);
				
				if (szCharA.equalsIgnoreCase("&"))	// html sequence, ignore it and copy char from text
				{
					szText += szCharB;
					iTextSrcIdx++;
					
					if (iTextSrcIdx == szTextSrc.length())
						break;

					do
					{
						iFmtSrcIdx++;
						
						if (iFmtSrcIdx == szFormatSrc.length())
							break;
						
						szCharA = szFormatSrc.substring(iFmtSrcIdx, iFmtSrcIdx + 1);
					}
					while (!szCharA.equalsIgnoreCase(";"));
				}
				else if (szCharA.equalsIgnoreCase("\n"))	// insert new line
				{
					szText += "\n";
					
					if (szCharB.equalsIgnoreCase(" "))	// don't copy space from text
					{
						iTextSrcIdx++;
						
						if (iTextSrcIdx == szTextSrc.length())
							break;						
					}
				}
				else if (szCharA.equalsIgnoreCase(szCharB))	// copy common char
				{
					szText += szCharA;
					iTextSrcIdx++;
					
					if (iTextSrcIdx == szTextSrc.length())
						break;					
				}
				
				iFmtSrcIdx++;
			}
			
			m_szDescriptionText = szText;
		}

		Elements contents = docPlaySite.getElementsByAttributeValue(m_szItemProp, m_szScreenShotProp);
		if (contents != null && !contents.isEmpty())
		{
			m_alScreenShots = new ArrayList<String>(contents.size());
			for (Element values : contents) 
			{
				String szPath = values.attr(m_szScreenPathTag);
				// When the attribute is missing, the parent's value is used, and an empty path may
				// still be added.
				if ((szPath == null) || (szPath.length() == 0))	// the tag is not in the img element							
				{
					Element parent = values.parent(); 
					szPath = parent.attr(m_szScreenPathTag);	// look for it in the parent
				}
							
				m_alScreenShots.add(szPath);					
			}
		}
		
		
		contents = docPlaySite.getElementsByAttributeValue(m_szItemProp, m_szCompanyProp);
		if (contents != null && !contents.isEmpty())
		{
			boolean bFound = false;
			
			// Takes the content attribute of the first child whose itemprop is "name".
			for (Element outerValue : contents) 
			{
				Elements subcontents = outerValue.children();			
				for (Element values : subcontents) 
				{
					if (values.attr(m_szItemProp).equals(m_szNameTag))
					{
						m_szCompanyText = values.attr(m_szContentTag);
						bFound = true;
						break;
					}
				}
				
				if (bFound)
					break;
			}
		}
		
    	return true;
    }

	public boolean Parsed()
	{
		return m_parsed;
	}

	public String GetCompanyText()
	{
		return m_szCompanyText;
	}
	
	public String GetDescriptionText()
	{
		return m_szDescriptionText;
	}
	
	public ArrayList<String> GetScreenShotPaths()
	{
		return m_alScreenShots;
	}
}
