/*
 * Caches a downloaded app list to private storage and turns app list XML into a flat list of
 * AppListItem objects. Parse reads the packageList root, ParseOneDescription copies each
 * packageDescription's child text into a PackageDescription with its PackageUrl entries,
 * BuildAppListItem maps that onto an AppListItem or drops it, and processCategories links apps to
 * category items and appends those categories after the apps. All state is static: mContext must
 * be set through setContext for caching, provider inserts and category processing to happen, and
 * the seed fields carry values from ParseOneDescription into the following ParseOneUrl calls.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.remote.SharedPrefsContentProvider;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.ParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds only static members, so the context and seed state are shared by every caller in the
 * process.
 */
public class AppListParser {
	
	private static final String LIST = "list";
	private static final String LENGTH = "length";
	private static final String PATH = "path";
	private static final String TYPE = "type";
	private static final String CONTENT_TYPE = "content-type";
	private static final String HASH = "hash";
	private static final String INSTALL_INFO = "installInfo";
	private static final String VERSION = "version";
	private static final String NAME = "name";
	private static final String PACKAGE_URL = "packageUrl";
	private static final String ID = "id";
	private static final String PACKAGE_DESCRIPTION = "packageDescription";
	private static final String PACKAGE_LIST = "packageList";
	private static final String CF_BUNDLE_IDENTIFIER = "CFBundleIdentifier";
	private static final String CF_BUNDLE_VERSION = "CFBundleVersion";
	private static final String CF_BUNDLE_NAME = "CFBundleName";
	private static final String CONTENT_INFO = "ContentInfo";
	private static final String ATTRIB = "attrib";
	private static final String DESC = "desc";
	private static final String DISP_NAME = "displayName";
	static final String CATEGORY_TYPE = "eCategory";
	static final String ENTERPRISE_APP = "eAndroidApp";
	static final String MARKET_APP = "eAndroidAppMarket";
	public static final String APP_LIST_FILENAME = "applist.xml";
	public static final String APP_LIST_TEMP_FILENAME = "applisttemp.xml";
	/**
	 * Seed state is cleared at the start of each package description and filled while its urls are
	 * parsed; once a package name and a seed file name are both known, ParseOneUrl writes a
	 * provider row.
	 */
	private static String _seedPackageId = null;
	private static String _seedFileName = null;
	private static String _seedAppPackageName = null;
	
	private static final String TAG = "Apps";
	private static final String CATEGORYLIST = "categorylist";
	private static final String CATEGORY = "category";
	
	private static final String SITE_UPDATED = "siteUpdated";
	public static final int NUMBER_OF_DEFAULT_CATEGORIES = 3;

	/**
	 * Null until setContext is called; while null, cacheAppListToFile and processCategories do
	 * nothing and ParseOneUrl makes no provider insert.
	 */
	private static Context mContext = null;
	
	/**
	 * Copies the stream into the temp file in 1 KB chunks and renames it onto applist.xml only
	 * when the copy finished without an exception, so a failed copy never replaces the existing
	 * list file. The input stream is left open for the caller.
	 */
	public static void cacheAppListToFile(InputStream in) throws IOException 
	{
		FileOutputStream fos = null;
		OutputStream out = null;
		boolean doRename = true;

		if (mContext != null) {
			try {
				fos = mContext.openFileOutput(
						AppListParser.APP_LIST_TEMP_FILENAME,
						Context.MODE_PRIVATE);
				out = new BufferedOutputStream(fos);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} catch (Exception e) {
				// Read or write errors are swallowed and only stop the rename; an IOException from
				// close in the finally block still propagates.
				doRename = false;
			}
			finally {
				// Closing the buffered stream flushes its last partial chunk into fos before fos
				// itself is closed.
				if (out != null) {
					out.close();
				}
				if (fos != null) {
					fos.close();
				}
			}
			if (doRename) {
				File appPath = mContext.getFilesDir();
	
				File tempPath = new File(appPath, APP_LIST_TEMP_FILENAME);
				tempPath.renameTo(new File(appPath, APP_LIST_FILENAME));
			}
		}
	}
	
	public static List<AppListItem> Parse(InputStream input) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setIgnoringComments(true);
		// Coalescing turns CDATA into text and merges adjacent text, which matters because
		// ChildString reads only TEXT_NODE children and would otherwise skip CDATA content.
		dbf.setCoalescing(true);
		dbf.setExpandEntityReferences(true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(input);
		Element root = doc.getDocumentElement();
		// ParseException here is the unchecked Apache HTTP one, thrown out of Parse when the root
		// element is anything other than packageList.
		if (!root.getNodeName().equals(PACKAGE_LIST)) {
			throw new ParseException("Unexpected root: " + root.getNodeName());
		}
		// getElementsByTagName returns every descendant, so the parent check below keeps only
		// packageDescription elements that sit directly under the root.
		NodeList packages = root.getElementsByTagName(PACKAGE_DESCRIPTION);
		int nPackages = packages.getLength();
		ArrayList<AppListItem> resl = new ArrayList<AppListItem>(nPackages);
		List<AppListItem> categories = new ArrayList<AppListItem>();
		for (int ctr = 0; ctr < nPackages; ++ctr) {
			Element pkgDesc = (Element) packages.item(ctr);
			if (pkgDesc.getParentNode() == root) {
				PackageDescription pkg = ParseOneDescription(pkgDesc);
				if (pkg != null) {
					AppListItem item = BuildAppListItem(dbf, pkg);
					if (item != null) {
						// Category items are held apart and handed to processCategories, which
						// appends them after the apps, so the result lists apps first and
						// categories last.
						if (item.mItemType == AppListItem.CATEGORY_VIEW) {
							categories.add(item);
						} else {
							resl.add(item);
						}
					}
				}
			}
		}
		processCategories(categories, resl);
		// With a context set, processCategories always appends at least the All, Enterprise and
		// Play Store items, so null comes back only when mContext is null and no app item
		// survived.
		return resl.size() == 0 ? null : resl;
	}
	
	/**
	 * Logs an element tree at verbose level, indenting four spaces per depth; only element and
	 * text children are printed, and attribute values are written as-is.
	 */
	public static void Dump(Element element, String indent) {
		StringBuilder sb = new StringBuilder(indent);
		sb.append("<");
		sb.append(element.getNodeName());
		NamedNodeMap map = element.getAttributes();
		int ctr;
		for (ctr = 0; ctr < map.getLength(); ++ctr) {
			Node attr = map.item(ctr);
			if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
				sb.append(' ');
				sb.append(attr.getNodeName());
				sb.append("=\"");
				sb.append(attr.getNodeValue());
				sb.append("\"");
			}
		}
		sb.append('>');
		ALog.v(TAG, sb.toString());
		NodeList nodes = element.getChildNodes();
		String nextIndent = indent + "    ";
		for (ctr = 0; ctr < nodes.getLength(); ++ctr) {
			Node child = nodes.item(ctr);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				Dump((Element) child, nextIndent);
			}
			else if (child.getNodeType() == Node.TEXT_NODE) {
				ALog.v(TAG, nextIndent + child.getNodeValue());
			}
		}
		ALog.v(TAG, indent + "</" + element.getNodeName() + ">");
	}

	/**
	 * Expects a type child: mType is dereferenced below, so a description without one throws out
	 * of Parse. Missing string children become null and a missing or non-numeric attrib becomes 0.
	 */
	private static PackageDescription ParseOneDescription(Element packageDesc) {
		PackageDescription desc = new PackageDescription();
		desc.mType = ChildString(packageDesc, TYPE);
		desc.mName = ChildString(packageDesc, NAME);
		desc.mDisplayName = ChildString(packageDesc, DISP_NAME);
		desc.mDesc = ChildString(packageDesc, DESC);
		desc.mVersion = ChildString(packageDesc, VERSION);
		desc.mId = ChildString(packageDesc, ID);
		desc.mSiteUpdated = ChildString(packageDesc, SITE_UPDATED);
        desc.mAttributes = ChildInt(packageDesc, ATTRIB, 0);
        // Resetting here keeps a seed file name or package name from one package from being paired
        // with another package's values.
        _seedPackageId = null;
        _seedFileName = null;
        _seedAppPackageName = null;
        // Only enterprise apps (matched case-insensitively here, exactly in BuildAppListItem)
        // supply the package id used in the seed URL.
        if (desc.mType.equalsIgnoreCase(ENTERPRISE_APP))
        	_seedPackageId = desc.mId;
        NodeList catlists = packageDesc.getElementsByTagName(CATEGORYLIST);
        // The new style needs exactly one categorylist anywhere below the description; each string
        // element inside it is one category name.
        if ((catlists != null) & (catlists.getLength() == 1)) {
    		NodeList catlist = ((Element) catlists.item(catlists.getLength() - 1)).getElementsByTagName("string");
    		int stringCount = catlist.getLength();
			// An empty categorylist yields a single null entry, which processCategories files
			// under Uncategorised.
			if (stringCount == 0) {
				desc.mCategory = new ArrayList<String>(1);
				desc.mCategory.add(null);
			} else {
				desc.mCategory = new ArrayList<String>(stringCount);
				for (int i = 0; i < stringCount; i++) {
					Element catdesc = (Element)catlist.item(i);
					// ChildCatString reads the first child node's value, so <string>Games</string>
					// gives "Games" and an empty element gives null.
					desc.mCategory.add(ChildCatString(catdesc, "string"));	
				}
    		}
        } else { // falls back to the previous style category list
            // Older descriptions carry one category child; an empty value is turned into null so
            // it takes the same Uncategorised path.
            String oldCatstring = ChildString(packageDesc, CATEGORY);
            if (oldCatstring == null || oldCatstring.length() == 0) {
                oldCatstring = null;
            }
            desc.mCategory = new ArrayList<String>(1);
            desc.mCategory.add(oldCatstring);        	
        }
        // Urls are read only when there is exactly one list element, and only packageUrl elements
        // directly inside it count; otherwise mList keeps the empty list from its initialiser.
        NodeList lists = packageDesc.getElementsByTagName(LIST);
		if (lists != null && lists.getLength() == 1) {
			Element list = (Element) lists.item(0);
			NodeList urls = list.getElementsByTagName(PACKAGE_URL);
			int numUrls = urls.getLength();
			desc.mList = new ArrayList<PackageUrl>(numUrls);
			for (int ctr = 0; ctr < numUrls; ++ctr) {
				Element urlDesc = (Element) urls.item(ctr);
				if (urlDesc.getParentNode() == list) {
					PackageUrl pkgUrl = ParseOneUrl(urlDesc);
					if (pkgUrl != null) {
						desc.mList.add(pkgUrl);
					}
				}
			}
		}
		return desc;
	}

	public static void setContext(Context context) {
		mContext  = context;
	}
	/**
	 * Missing type defaults to -1, which matches no lookup type; missing length defaults to 0.
	 * Besides building the url, this updates the seed state.
	 */
	private static PackageUrl ParseOneUrl(Element desc) {
		PackageUrl url = new PackageUrl();
		url.mName = ChildString(desc, NAME);
		url.mVersion = ChildString(desc, VERSION);
		url.mInstallInfo = ChildString(desc, INSTALL_INFO);
		url.mHash = ChildString(desc, HASH);
		url.mType = ChildInt(desc, TYPE, -1);
		url.mPath = ChildString(desc, PATH);
		url.mContentType = ChildString(desc, CONTENT_TYPE);
		url.mLength = ChildInt(desc, LENGTH, 0);
		// For a package info url the version text holds ContentInfo XML, and the identifier is cut
		// out by string search. For "<ContentInfo><CFBundleIdentifier>a.b</CFBundleIdentifier>", s
		// points at the 20-character opening tag, so the substring from s+20 to e is "a.b".
		if (AppListItem.PACKAGE_INFO_TYPE == url.mType && null != url.mVersion && url.mVersion.length() > 0) {
			String path_tag = "<" + CF_BUNDLE_IDENTIFIER + ">";
			String app_path = url.mVersion;
			int s = app_path.indexOf(path_tag);
			int e = app_path.indexOf("</" + CF_BUNDLE_IDENTIFIER + ">");
			if (-1 != s && -1 != e) {
				_seedAppPackageName = app_path.substring(s+path_tag.length(), e);
				ALog.d(TAG, "_seedAppPackageName: " + _seedAppPackageName);
			}
		}
		// A url of type 16 names the seed file; the same type value is passed to MakePackageUrl
		// below.
		if (16 == url.mType)
			_seedFileName = url.mName;
		// The check runs after every url, so the order of the two urls inside a package does not
		// matter, and each later url of the same package repeats the insert. _seedPackageId is
		// null unless the package is an enterprise app.
		if (_seedAppPackageName != null && _seedFileName != null) {
			String seedDataURL = AppListRequest.MakePackageUrl(_seedPackageId,
					16, _seedFileName);
			if (mContext != null) {
				ContentResolver cr = mContext.getContentResolver();
				ContentValues values = new ContentValues();
				values.put(
						"packagename",
						_seedAppPackageName);
				values.put("seeddataurl",
						seedDataURL);
				cr.insert(SharedPrefsContentProvider.CONTENT_URI, values);
			}
		}
		return url;
	}

	private static String ChildCatString(Element parent, String childName) {
		NodeList children = parent.getChildNodes();
		if (children.getLength() > 0)
			return children.item(0).getNodeValue();
		else
			return null;
	}
	
	/**
	 * Finds the first direct child element with the given name and joins its direct text nodes,
	 * ignoring nested elements. Returns "" for a present but empty element and null when no such
	 * child exists.
	 */
	private static String ChildString(Element parent, String childName) {
		NodeList children = parent.getChildNodes();
		int childCount = children.getLength();
		for (int elemCtr = 0; elemCtr < childCount; ++elemCtr) {
			Node child = children.item(elemCtr);
			if (child.getNodeType() == Element.ELEMENT_NODE) { 
				if (child.getNodeName().equals(childName)) {
					NodeList grandchildren = child.getChildNodes();
					if (grandchildren == null) return null;
					StringBuilder text = new StringBuilder(256);
					for (int ctr = 0; ctr < grandchildren.getLength(); ++ctr) {
						Node node = grandchildren.item(ctr);
						if (node.getNodeType() == Node.TEXT_NODE) { 
							text.append(node.getNodeValue());
						}
					}
					return text.toString();
				}
			}
		}
		return null;
	}
	
	/**
	 * A value that fails to parse, such as "12a", falls back to defaultValue just as a missing or
	 * empty value does.
	 */
	private static int ChildInt(Element parent, String childName, int defaultValue) {
		String str = ChildString(parent, childName);
		if (str != null && str.length() != 0) {
			try {
				return Integer.valueOf(str);
			} catch (Throwable e) {
				// Skipping thrown exception
			}
		}
		return defaultValue;
	}

	private static class PackageDescription {
		public String mType;
		public String mName;
		public String mVersion;
		public String mDisplayName;
		public String mDesc;
		public List<String> mCategory;
		public String mId;
		public List<PackageUrl> mList = new ArrayList<PackageUrl>();
		public String mSiteUpdated;
		public int mAttributes;
		
		/**
		 * Scans from the end, so matches come back in reverse document order; the screenshot loop
		 * in BuildAppListItem reverses them again.
		 */
		public List<PackageUrl> GetUrls(int urlType) {
			List<PackageUrl> mUrls = new ArrayList<PackageUrl>();
			for (int ctr = mList.size() - 1; ctr >= 0; --ctr) {
				PackageUrl url = mList.get(ctr);
				if (url.mType == urlType) {
					mUrls.add(url);
				}
			}
			return mUrls;
		}
		/**
		 * Scanning from the end means the last matching url in document order wins.
		 */
		public PackageUrl GetUrl(int urlType) {
			for (int ctr = mList.size() - 1; ctr >= 0; --ctr) {
				PackageUrl url = mList.get(ctr);
				if (url.mType == urlType) {
					return url;
				}
			}
			return null;
		}
	}
	private static class PackageUrl {
		public String mName;
		public String mVersion;
		public String mInstallInfo;
		public String mHash;
		public int mType;
		public String mPath;
		public String mContentType;
		public int mLength;
	}
	
	// <ContentInfo>
	// <CFBundleIdentifier>mnmr.sms</CFBundleIdentifier>
	// <CFBundleName>Messaging</CFBundleName>
	// <CFBundleVersion>3.2.6</CFBundleVersion>
	// </ContentInfo>
	private static class VersionData {
		public String mName;
		public String mVersion;
		public String mIdentifier;
	}

	/**
	 * Builds a fresh parser from the same factory, so the same comment and coalescing settings
	 * apply; any of the three values may be null if its element is absent.
	 */
	private static VersionData ParseVersionData(DocumentBuilderFactory dbf, String versionXml) throws ParseException, ParserConfigurationException, SAXException, IOException {
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(versionXml)));
		Element root = doc.getDocumentElement();
		if (!root.getNodeName().equals(CONTENT_INFO)) {
			throw new ParseException("Unexpected root: " + root.getNodeName());
		}
		VersionData versionData = new VersionData();
		versionData.mName =  ChildString(root, CF_BUNDLE_NAME);
		versionData.mVersion =  ChildString(root, CF_BUNDLE_VERSION);
		versionData.mIdentifier =  ChildString(root, CF_BUNDLE_IDENTIFIER);
		return versionData;
	}

	/**
	 * Returns null for types other than the three known ones, and for items that lack the fields
	 * checked at the end.
	 */
	private static AppListItem BuildAppListItem(DocumentBuilderFactory dbf, PackageDescription desc) {
		boolean marketPlace = false;
		boolean category = false;
		if (desc.mType.equals(MARKET_APP)) {
			marketPlace = true;
		}
		else if (desc.mType.equals(ENTERPRISE_APP)) {
			marketPlace = false;
		}
		else if (desc.mType.equals(CATEGORY_TYPE)) {
			category = true;
		}
		else {
			return null;
		}
		AppListItem item = new AppListItem();
		item.mAppStore = marketPlace;
		item.mName = desc.mName;
		item.mDispName = desc.mDisplayName;
		item.mDesc = desc.mDesc;
		item.mCategory = desc.mCategory;
		item.mApplicationId = desc.mId;
		item.mAttributes = desc.mAttributes;
		item.mRemoteVersion = desc.mVersion;
		item.mSiteUpdated = desc.mSiteUpdated;
		
		if (category) {
			// Category items get item type 1, the same value createCategory assigns to the
			// categories it builds.
			item.mItemType = 1;
		}

		item.mAppRecords = new ArrayList<Integer>();
		
		// Get package version details (if there is any)
		PackageUrl url = desc.GetUrl(AppListItem.PACKAGE_INFO_TYPE);
		// When the embedded version XML parses, its identifier becomes the package name and
		// CFBundleVersion replaces the description's version; on failure both stay as they were
		// and the exception is dropped.
		if (url != null && url.mVersion != null) {
			item.mPackageFileName = url.mName;
			item.mPackageContentType = url.mContentType;
			item.mPackageSize = url.mLength;
			try {
				VersionData versionData = ParseVersionData(dbf, url.mVersion);
				item.mPackageName = versionData.mIdentifier;
				item.mRemoteVersion = versionData.mVersion;
			}
			catch (Exception ex) {
			}
		}
		// Get package name (if not already set)
		url = desc.GetUrl(AppListItem.MARKET_INFO_TYPE);
		// The market info url's name is only a fallback used when the version XML gave no
		// identifier.
		if (url != null && item.mPackageName == null) {
			item.mPackageName = url.mName;
		}
		// Get package icon details
		url = desc.GetUrl(AppListItem.ICON_INFO_TYPE);
		if (url != null) {
			item.mIconURI = url.mName;
			item.mIconContentType = url.mContentType;
			item.mPackageIconHash = url.mHash;
		}
		// Get package large icon details
		url = desc.GetUrl(AppListItem.LARGE_ICON_INFO_TYPE);
		if (url != null) {
			item.mLargeIconURI = url.mName;
			item.mLargeIconContentType = url.mContentType;
			item.mPackageLargeIconHash = url.mHash;
		}
		// Get image details
		if (category) {
			url = desc.GetUrl(AppListItem.IMAGE_INFO_TYPE);
			if (url != null) {
				item.mImageURI = url.mName;
				item.mPackageImageHash = url.mHash;
			}
		} else {
			List<PackageUrl> urls = desc.GetUrls(AppListItem.IMAGE_INFO_TYPE);
			item.mScreenshotDetails = new ArrayList<AppListItem.ScreenshotDetails>();
			for (PackageUrl screenUrl : urls) {
				AppListItem.ScreenshotDetails details = new AppListItem.ScreenshotDetails();
				// Backslashes become '$', so "shots\a.png" is stored as "shots$a.png". Inserting
				// at index 0 undoes the reverse order from GetUrls, giving document order.
				details.screenshotURI = screenUrl.mName.replace('\\', '$');
				details.screenshotHash = screenUrl.mHash;
				item.mScreenshotDetails.add(0, details);
			}
		}
		List<PackageUrl> urls = desc.GetUrls(AppListItem.LONG_DESCRIPTION_INFO_TYPE);
		for (PackageUrl itemUrl : urls) {
			// Because GetUrls runs in reverse, the last long-description url in the document whose
			// name contains "Description.txt" is the one kept.
			if (itemUrl.mName.contains("Description.txt")) {
				item.mAdminDescriptionURI = itemUrl.mName;
				item.mPackageDescriptionHash = itemUrl.mHash;
				break;
			}
		}
			// Name and id are always required; a non-category also needs a package name if it is a
			// market app or a package file name if it is enterprise. An enterprise app with no
			// package info url therefore has no file name and is dropped.
			if ((IsNull(item.mName)) || 
				  (!(category || !IsNull(item.mAppStore ? item.mPackageName : item.mPackageFileName))) || 
				  (IsNull(item.mApplicationId))) {
				return null;
			}
		// Items without a display name show their name instead.
		if (IsNull(item.mDispName)) {
			item.mDispName = item.mName;
		}
			return item;			
	}
	
	// Assigns every app to the Play Store or Enterprise category and to its own categories
	// (creating missing ones), then appends the categories to the app list in the order:
	// All, Enterprise, Play Store, sorted categories, Uncategorised.
	public static void processCategories(List<AppListItem> categoryList, List<AppListItem> appList)
	{
		if (mContext != null) {
			String strUncategorised = mContext.getString(R.string.uncategorised);
			Map<String, AppListItem> categoryMap = new HashMap<String, AppListItem>();
			List<AppListItem> customCategories = new ArrayList<AppListItem>();
			AppListItem uncategorisedCategory = null;
			// If any server category is flagged as featured, the built-in Play Store and
			// Enterprise categories are left unflagged.
			boolean foundFeaturedCategory = featuredCategoryPresent(categoryList);
			String strPlayStore = mContext.getString(R.string.play_store);
			AppListItem playCategory = createCategory(null, strPlayStore, -1);
			if (foundFeaturedCategory == false) {
				playCategory.mAttributes = playCategory.mAttributes | AppListItem.FEATURED_FLAG;
			}
			String strEnterprise = mContext.getString(R.string.enterprise);
			AppListItem enterpriseCategory = createCategory(null, strEnterprise, -1);
			if (foundFeaturedCategory == false) {
				enterpriseCategory.mAttributes = enterpriseCategory.mAttributes | AppListItem.FEATURED_FLAG;
			}
			if (null != appList) {
				// Record indices point into appList and advance only for items with a category
				// list; items from Parse always have one, so the index equals the item's position.
				int appRecordIndex = 0;
				for (AppListItem item : appList) {
					List<String> strtemp = item.mCategory;
					if (null != strtemp) {
						if (item.mAppStore) {
							playCategory.mAppRecords.add(Integer.valueOf(appRecordIndex));
						} else {
							enterpriseCategory.mAppRecords.add(Integer.valueOf(appRecordIndex));
						}
						for (int i = 0; i < strtemp.size(); i++) {
							String category = strtemp.get(i);
								boolean uncategorised = false;
								if (category == null || category.length() == 0) {
									category = strUncategorised;
									uncategorised = true;
								}
								// The map is keyed by category id; server categories are looked up
								// by an id equal to the app's category string, and created
								// categories use their name as their id.
								if (categoryMap.containsKey(category) == false) {
									if (uncategorised) {
										uncategorisedCategory = createCategory(item, category, appRecordIndex);
										categoryMap.put(uncategorisedCategory.mName, uncategorisedCategory);
									} else {
										// On the first sighting of a name, a matching server
										// category takes the record; otherwise a custom category
										// is created with this app as its first record.
										AppListItem cat = getCategoryItem(category, categoryList);
										if (cat != null) {
											cat.mAppRecords.add(Integer.valueOf(appRecordIndex));
											updateItemCategoryDisplay(item, cat.mDispName);
										} else {
											cat = createCategory(item, category, appRecordIndex);
											customCategories.add(cat);
										}
										categoryMap.put(cat.mApplicationId, cat);
									}
								} else {
									AppListItem categoryItem = categoryMap.get(category);
									if (categoryItem != null) {
										categoryItem.mAppRecords.add(Integer.valueOf(appRecordIndex));
										updateItemCategoryDisplay(item, categoryItem.mDispName);
									}
								}
							}
						appRecordIndex++;
					}
				}
			}
			// Custom categories join the server ones before sorting, so both are ordered together
			// by display name.
			if (customCategories.size() > 0) {
				categoryList.addAll(customCategories);
			}
	
			// The comparator needs a non-null display name on every category. After sorting, All
			// goes to 0, Enterprise to 1 (3 - 2) and Play Store to 2 (3 - 1), and Uncategorised
			// stays last.
			sortList(categoryList);
			AppListItem all = createCategory(null, mContext.getString(R.string.all_categories), 0);
			categoryList.add(0, all);
			if (enterpriseCategory != null) {
				categoryList.add(NUMBER_OF_DEFAULT_CATEGORIES - 2, enterpriseCategory);
			}
			if (playCategory != null) {
				categoryList.add(NUMBER_OF_DEFAULT_CATEGORIES - 1, playCategory);
			}
			if (uncategorisedCategory != null) {
				categoryList.add(uncategorisedCategory);
			}
	
			// Categories with no image get one of three default files in turn, so four image-less
			// categories get files 0, 1, 2, 0.
			addDefaultImages(categoryList);
			appList.addAll(categoryList);
		}
	}
	
	/**
	 * An appIndex of -1 creates a category with no records; a non-null item gets this name added
	 * to its category display text.
	 */
	private static AppListItem createCategory(AppListItem item, String name, int appIndex)
	{
		AppListItem category = new AppListItem();
		category.mName = name;
		category.mDispName = name;
		category.mItemType = 1;
		category.mApplicationId = name;
		category.mAppRecords = new ArrayList<Integer>();
		if (appIndex != -1) {
			category.mAppRecords.add(Integer.valueOf(appIndex));
		}
		if (item != null) {
			updateItemCategoryDisplay(item, name);
		}
		return category;
	}
	
	/**
	 * Names are joined with commas, so "Games" followed by "Tools" gives "Games,Tools".
	 */
	private static void updateItemCategoryDisplay(AppListItem item, String categoryDisplayName)
	{
		if (item.mCategoryDisplay != null && item.mCategoryDisplay.length() > 0) {
			item.mCategoryDisplay += ",";
			item.mCategoryDisplay += categoryDisplayName;
		} else {
			item.mCategoryDisplay = categoryDisplayName;
		}
	}
	
	private static void addDefaultImages(List<AppListItem> list)
	{
		String categoryImageFiles[] = { "default_cat_274115_lg.jpg", "default_cat_272341_lg.jpg", "default_cat_272261_lg.jpg" };
		int	kCategoryImageCount = categoryImageFiles.length;
		int i = 0;

		for( AppListItem item : list ) {
			if (item.mItemType == AppListItem.CATEGORY_VIEW) {
				if ( item.mImageURI == null || item.mImageURI.length() == 0 ) {
					item.mImageURI = "drawable/" + categoryImageFiles[(i++ % kCategoryImageCount )];
				}
			}
		}
	}
	
	private static void sortList(List<AppListItem> categoryList) {
		Comparator<AppListItem> comp = 
			new Comparator<AppListItem>() {
				public int compare(AppListItem arg0, AppListItem arg1) {
					return arg0.mDispName.compareToIgnoreCase(arg1.mDispName);
				}
			};
		Collections.sort(categoryList, comp);
	}

	private static boolean featuredCategoryPresent(List<AppListItem> categories) {
		boolean found = false;
		for( AppListItem item : categories ) {
			// Tests the featured bit in the attribute mask and stops at the first category that
			// has it.
			if ((item.mAttributes & AppListItem.FEATURED_FLAG) == AppListItem.FEATURED_FLAG) {
				found = true;
				break;
			}
		}
		return found;
	}

	private static AppListItem getCategoryItem (String id, List<AppListItem> items) {
		for (AppListItem item : items) {
			// Matches ids exactly and case-sensitively and returns the first match.
			if (item.mApplicationId.compareTo(id) == 0) {
				return item;
			}
		}
		return null;
	}

	private static boolean IsNull(String s) {
		// Treats null and the empty string alike for the required-field checks.
		return s == null || s.length() == 0;
	}
}
