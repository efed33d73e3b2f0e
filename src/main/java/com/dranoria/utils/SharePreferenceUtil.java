/*
 * Keeps typed settings in an XML file whose root is a "map" element holding one child per key,
 * tagged int, boolean, string or double, with name and value attributes. The constructor loads or
 * creates the document once. Each getter scans the in-memory root's children for a matching name
 * attribute. Each put updates or appends a child and then rewrites the whole file. Reads normally
 * use the tree loaded at construction, so values written to the file by another process are not
 * picked up. Writes from every instance in the JVM queue on one static lock.
 */
package com.dranoria.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class SharePreferenceUtil {
    private static final String TAG = "SharePreferenceUtil";

    /**
     * Static, so one lock is shared by every instance in the JVM, even for different paths;
     * writeToFile holds it for its whole write.
     */
    private static Object mLock = new Object();

    private OutputFormat mOutputFormat;
    private String mPath; // xml file path.
    /**
     * Whole tree serialised by writeToFile; set, like mElement, only by createElement.
     */
    private Document mDocument = null;
    /**
     * Root "map" element; its direct children are the entries that every getter and setter scans.
     */
    private Element mElement;

    /**
     * Counts failed parses in createElement; reset to 0 only when the tenth failure makes it give
     * up.
     */
    private int mConuntRead = 0;

    public SharePreferenceUtil(String path) {
        // Pretty-printed UTF-8 with a four-space indent and newlines, used by every writeToFile
        // call.
        mOutputFormat = OutputFormat.createPrettyPrint();
        mOutputFormat.setEncoding("UTF-8");
        mOutputFormat.setIndent(true);
        mOutputFormat.setIndent("    ");
        mOutputFormat.setNewlines(true);
        mPath = path;
        // Loads at once so the getters work straight after construction without touching the file
        // again.
        createElement();

    }

    /**
     * Builds mDocument and mElement from the file at mPath, or an empty "map" document when no
     * file exists. On a DocumentException it waits 200 ms and calls itself again. The tenth
     * failure deletes the file and starts empty, after about 10 × 200 ms = 2 s of waiting. The
     * empty document reaches disk only at the next put.
     */
    private void createElement() {

        File file = new File(mPath);
        if (file.exists()) {
            SAXReader saxReader = new SAXReader();
            // The preference file never needs a DOCTYPE; refuse it to keep external entities out
            try {
                // A failure to set the feature is only printed; the read below still goes ahead.
                saxReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (SAXException e) {
                e.printStackTrace();
            }
            try {
                mDocument = saxReader.read(file);
                if (mDocument == null) {
                    mDocument = DocumentHelper.createDocument();
                    mElement = mDocument.addElement("map");
                } else {
                    mElement = mDocument.getRootElement();
                }
            } catch (DocumentException e) {
                mConuntRead++;
                e.printStackTrace();
                LogUtil.e(TAG, e);

                try {
                    // Waits before the next attempt; each failed parse adds 200 ms.
                    Thread.sleep(200);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                // Retry a few times, then give up on the broken file and start empty
                if (mConuntRead < 10) {
                    createElement();
                } else {
                    mConuntRead = 0;
                    file.delete();
                    mDocument = DocumentHelper.createDocument();
                    mElement = mDocument.addElement("map");
                }
            }
        } else {
            mDocument = DocumentHelper.createDocument();
            mElement = mDocument.addElement("map");
        }
    }

    /**
     * Linear scan comparing each child's name attribute, whatever its tag, so a key stored as any
     * type counts. A null key throws NullPointerException once there is at least one child.
     */
    public boolean contains(String key) {
        if (mElement == null) {
            LogUtil.e(TAG, "contains: mElement == null");
            return false;
        }
        Iterator<?> it = mElement.elementIterator();
        if (it != null) {
            Element elem;
            while (it.hasNext()) {
                elem = (Element) it.next();
                if (key.equals(elem.attributeValue("name"))) {
                    return true;
                }
            }
        } else {
            LogUtil.e(TAG, "contains: it == null");
        }
        return false;
    }
    
    /**
     * Takes the static lock for threads in this JVM, then an exclusive FileLock that other
     * processes taking locks also respect, and rewrites the whole document.
     */
    private void writeToFile() {
        /* Open the file for reading and writing */
        synchronized (mLock) {
            RandomAccessFile raf = null;
            try {
                FileChannel channel = null;
                FileLock lock = null;

                raf = new RandomAccessFile(mPath, "rw");
                channel = raf.getChannel();
                lock = channel.lock();

                // "rw" mode does not shorten an existing file, so without truncating, a shorter
                // document would leave old trailing bytes after the new XML.
                channel.truncate(0);

                // Writes go through the locked file's own descriptor, starting at offset 0 of the
                // freshly opened file.
                FileOutputStream fos = new FileOutputStream(raf.getFD());
                XMLWriter xml = new XMLWriter(fos, mOutputFormat);
                xml.write(mDocument);
                xml.close();

                fos.flush();
                fos.close();

                try {
                    // The lock is held a further 200 ms after writing, so every put takes at least
                    // that long.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (lock != null) {
                    try {
                        lock.release();
                        lock = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (channel != null) {
                    try {
                        channel.close();
                        channel = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                // Failures are only printed; the put still returns normally, and its change stays
                // in memory without being saved.
                e.printStackTrace();
            } finally {
                // Closing the file also closes its channel and releases the lock when writing
                // failed, so the next put can lock again.
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets the value attribute on every child whose name matches, so duplicates are all updated,
     * and the child keeps its tag. Putting an int over a "string" key leaves it tagged "string".
     * If nothing matches, it appends an int child, then rewrites the file.
     */
    public void putInt(String key, int value) {
        if (mElement == null || mDocument == null) {
            LogUtil.e(TAG, "putInt: " + 
                    "mElement = " + mElement + ", " +
                    "mDocument = " + mDocument);
            // Reloads only when the tree is missing; the scan below needs mElement to be non-null.
            createElement();
        }
        Element itemElement;
        boolean isExist = false;
        Iterator<?> it = mElement.elementIterator();
        if (it != null) {
            while (it.hasNext()) {
                itemElement = (Element) it.next();
                if (key.equals(itemElement.attributeValue("name"))) {
                    isExist = true;
                    itemElement.setAttributeValue("value", Integer.toString(value));
                }
            }
        } else {
            LogUtil.e(TAG, "putInt: it == null");
        }

        if (isExist == false) {
            // New keys are appended at the end, so the file lists keys in first-insertion order.
            itemElement = mElement.addElement("int");
            itemElement.addAttribute("name", key);
            itemElement.addAttribute("value", Integer.toString(value));
        }
        writeToFile();
    }

    /**
     * Returns the first matching child's value parsed as an int, whatever its tag. After
     * putDouble(k, 1.0) stored "1.0", or putBoolean stored "true", getInt(k, 0) throws
     * NumberFormatException.
     */
    public int getInt(String key, int defaultValue) {
        if (mElement == null) {
            LogUtil.e(TAG, "getInt: mElement = " + mElement);
            createElement();
        }

        Element elem;
        Iterator<?> it = mElement.elementIterator();
        if (it == null) {
            LogUtil.e(TAG, "getInt: it == null");
        } else {
            while (it != null && it.hasNext()) {
                elem = (Element) it.next();
                if (key.equals(elem.attributeValue("name"))) {
                    return Integer.parseInt(elem.attributeValue("value"));
                }
            }
        }
        // The default is returned only when no child has this name.
        return defaultValue;
    }

    /**
     * Works the same way as putInt, storing "true" or "false" and appending a "boolean" child for
     * new keys.
     */
    public void putBoolean(String key, boolean value) {
        if (mElement == null || mDocument == null) {
            LogUtil.e(TAG, "putBoolean: " + 
                    "mElement = " + mElement + ", " +
                    "mDocument = " + mDocument);
            createElement();
        }
        Element itemElement;
        boolean isExist = false;
        Iterator<?> it = mElement.elementIterator();

        if (it != null) {
            while (it.hasNext()) {
                itemElement = (Element) it.next();
                if (key.equals(itemElement.attributeValue("name"))) {
                    isExist = true;
                    itemElement.setAttributeValue("value", Boolean.toString(value));
                }
            }
        } else {
            LogUtil.e(TAG, "putBoolean it == null");
        }

        if (isExist == false) {
            itemElement = mElement.addElement("boolean");
            itemElement.addAttribute("name", key);
            itemElement.addAttribute("value", Boolean.toString(value));
        }
        writeToFile();
    }

    /**
     * parseBoolean is true only for "true" in any case, so a stored "1" or "yes" reads as false
     * rather than as the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        if (mElement == null) {
            LogUtil.e(TAG, "getBoolean: mElement = " + mElement);
            createElement();
        }
        Iterator<?> it = mElement.elementIterator();
        if (it != null) {
            Element elem;
            while (it.hasNext()) {
                elem = (Element) it.next();
                if (key.equals(elem.attributeValue("name"))) {
                    return Boolean.parseBoolean(elem.attributeValue("value"));
                }
            }
        } else {
            LogUtil.e(TAG, "getBoolean: it == null");
        }
        return defaultValue;
    }

    public void putString(String key, String value) {

        if (mElement == null || mDocument == null) {
            LogUtil.e(TAG, "putString: " + 
                    "mElement = " + mElement + ", " +
                    "mDocument = " + mDocument);
            createElement();
        }
        
		Element itemElement;
		boolean isExist = false;
		Iterator<?> it = mElement.elementIterator();
		if (it != null) {
			while (it.hasNext()) {
				itemElement = (Element) it.next();
				if (key.equals(itemElement.attributeValue("name"))) {
					isExist = true;
					itemElement.setAttributeValue("value", value);
				}
			}
		} else {
			LogUtil.e(TAG, "putString: it == null");
		}

		if (isExist == false) {
			itemElement = mElement.addElement("string");
			itemElement.addAttribute("name", key);
			itemElement.addAttribute("value", value);
		}
		writeToFile();
    }

    /**
     * Returns the stored text of the first match, whatever its tag; a key put with putInt(k, 5)
     * reads back as "5".
     */
    public String getString(String key, String defaultValue) {
        if (mElement == null) {
            LogUtil.e(TAG, "getString: mElement = " + mElement);
            createElement();
        }
		Element elem;
		Iterator<?> it = mElement.elementIterator();
		if (it != null) {
			while (it.hasNext()) {
				elem = (Element) it.next();
				if (key.equals(elem.attributeValue("name"))) {
					// A matching child without a value attribute yields null here, not
					// defaultValue.
					return elem.attributeValue("value");
				}
			}
		} else {
			LogUtil.e(TAG, "getString: it == null");
		}
        
        return defaultValue;
    }
    
    /**
     * Double.toString text is stored, for example 0.1 as "0.1" and 1e10 as "1.0E10"; the log text
     * says putInt.
     */
    public void putDouble(String key, double value) {
        if (mElement == null || mDocument == null) {
            LogUtil.e(TAG, "putInt: " + 
                    "mElement = " + mElement + ", " +
                    "mDocument = " + mDocument);
            createElement();
        }
        Element itemElement;
        boolean isExist = false;
        Iterator<?> it = mElement.elementIterator();
        if (it != null) {
            while (it.hasNext()) {
                itemElement = (Element) it.next();
                if (key.equals(itemElement.attributeValue("name"))) {
                    isExist = true;
                    itemElement.setAttributeValue("value", Double.toString(value));
                }
            }
        } else {
            LogUtil.e(TAG, "putInt: it == null");
        }

        if (isExist == false) {
            itemElement = mElement.addElement("double");
            itemElement.addAttribute("name", key);
            itemElement.addAttribute("value", Double.toString(value));
        }
        writeToFile();
    }

    /**
     * parseDouble also accepts integer text, so a value stored by putInt as "5" reads back as 5.0.
     */
    public double getDouble(String key, double defaultValue) {
        if (mElement == null) {
            LogUtil.e(TAG, "getInt: mElement = " + mElement);
            createElement();
        }

        Element elem;
        Iterator<?> it = mElement.elementIterator();
        if (it == null) {
            LogUtil.e(TAG, "getInt: it == null");
        } else {
            while (it != null && it.hasNext()) {
                elem = (Element) it.next();
                if (key.equals(elem.attributeValue("name"))) {
                    return Double.parseDouble(elem.attributeValue("value"));
                }
            }
        }
        return defaultValue;
    }
    
}
