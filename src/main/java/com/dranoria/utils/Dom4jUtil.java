/*
 * Reads and edits small XML files on disk as a flat list of elements under a root element, using
 * dom4j. Every operation parses the whole file with a SAXReader whose entity resolver returns
 * empty content. Lookups and edits examine only the root's direct children. The editing methods
 * serialize the whole document back over the same path through writeDocument. Parse and I/O
 * failures are logged, never thrown, so callers see them only as a null, empty or unchanged
 * result.
 */
package com.dranoria.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Dom4jUtil {
	private static final String TAG = "Dom4jUtil";

	// Resolves every external entity to empty content so parsed files cannot pull in outside resources.
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		@Override
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * Rewrites the file at path with doc. The stream is closed even when writing fails.
	 */
	private static void writeDocument(String path, Document doc) throws IOException {
		try (FileOutputStream file = new FileOutputStream(path)) {
			// Closing the XMLWriter flushes its buffered output before try-with-resources closes
			// the stream.
			XMLWriter xml = new XMLWriter(file);
			xml.write(doc);
			xml.close();
		}
	}

	/**
	 * Sets the attribute nameAttr to value. If an element named nameElem 
	 * exists, the attribute is updated (or added) on it, otherwise a new 
	 * element node is added for the attribute.
	 */
	@SuppressWarnings("unchecked")
	public static void write(String path, String nameElem, String nameAttr, String value){
		SAXReader saxReader = new SAXReader(); 
		saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		try {
			Document doc;
			Element root;
	        File fileXML = new File(path);
	        // A missing file is not an error here: a fresh document with a root element named root
	        // is built and written out at the end.
	        if(fileXML.exists()){
	        	doc = saxReader.read(fileXML);
	        	root = doc.getRootElement();
	        } else {
	        	root = DocumentHelper.createElement("root");
	        	doc = DocumentHelper.createDocument(root);
	        }
	        
	        boolean hasSameElement = false;
	        Element elem;
	        // There is no break, so every direct child named nameElem gets the attribute, not just
	        // the first.
	        for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {  
	        	elem = it.next();
	        	String name = elem.getName();
	        	if(name.equals(nameElem)) {
	        		Attribute attr = elem.attribute(nameAttr);
	        		if(attr != null) {
	        			attr.setValue(value);
	        		} else {
	        			elem.addAttribute(nameAttr, value);
	        		}
	        		hasSameElement = true;
	        	}
	        }
	        LogUtil.i(TAG, "writeToXML: hasSameElement = " + hasSameElement);
	        // A new element is appended only when no child matched. For example, write(p, "a",
	        // "x", "1") on a missing file yields a root holding an a element with x="1", and a
	        // second call with "2" updates that attribute in place.
	        if(!hasSameElement) {
		    	Element newElement = root.addElement(nameElem);
		    	newElement.addAttribute(nameAttr, value);
	        }
	    	
			// Reached only when parsing succeeded. A DocumentException skips the write and leaves
			// the file as it was.
			writeDocument(path, doc);
		} catch (DocumentException e) {
        	LogUtil.e(TAG, e);
        } catch (IOException e) {
        	LogUtil.e(TAG, e);
        }
	}

	/**
	 * Sets every attribute in mapAttr. If an element named nameElem 
	 * exists, the attributes are updated (or added) on it, otherwise a new 
	 * element node is added for the attributes.
	 */
	@SuppressWarnings("unchecked")
	public static void write(String path, String nameElem, Map<String, String> mapAttr) {
		SAXReader saxReader = new SAXReader(); 
		saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		try {
			Document doc;
			Element root;
	        File fileXML = new File(path);
	        if(fileXML.exists()){
	        	doc = saxReader.read(fileXML);
	        	root = doc.getRootElement();
	        } else {
	        	root = DocumentHelper.createElement("root");
	        	doc = DocumentHelper.createDocument(root);
	        }
	        
	        boolean hasSameElement = false;
	        Element elem;
	        for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {  
	        	elem = it.next();
	        	String name = elem.getName();
	        	if(name.equals(nameElem)) {
	        		// Attributes on a matching element that are not keys of mapAttr are left as
	        		// they are.
	        		for(String nameAttr : mapAttr.keySet()) {
	        			String value = mapAttr.get(nameAttr);
		        		Attribute attr = elem.attribute(nameAttr);
		        		if(attr != null) {
		        			attr.setValue(value);
		        		} else {
		        			elem.addAttribute(nameAttr, value);
		        		}
	        		}
	        		hasSameElement = true;
	        	}
	        }
	        LogUtil.i(TAG, "writeToXML: hasSameElement = " + hasSameElement);
	        if(!hasSameElement) {
		    	Element newElement = root.addElement(nameElem);
	        	// New attributes are added in the iteration order of mapAttr.keySet().
	        	for(String nameAttr : mapAttr.keySet()) {
	    			String value = mapAttr.get(nameAttr);
	    			newElement.addAttribute(nameAttr, value);
	        	}
	        }
	    	
			writeDocument(path, doc);
		} catch (DocumentException e) {
        	LogUtil.e(TAG, e);
        } catch (IOException e) {
        	LogUtil.e(TAG, e);
        }
	}
	
	/**
	 * There is one nameAttr-valueAttr attribute in targetElement.
	 */
	@SuppressWarnings("unchecked")
	public static String getAttrValue(String path, String nameElem, String nameAttr) {
 	   	SAXReader saxReader = new SAXReader();   
 	   	saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
 	   	File fileUpdate = new File(path);   
 	   	// Null is returned for a missing file, for no match and after a parse error, so null alone
 	   	// does not tell these cases apart.
 	   	if (!fileUpdate.exists()) {  
 	   		LogUtil.i(TAG, "No apks upgraded!"); 
 	   		return null;  
 	   	}  
 	   	String value = null;
 	   	Document doc;
		try {
			doc = saxReader.read(fileUpdate);
			Element root = doc.getRootElement();   
 	   		for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {  
 	   			Element element = it.next();   
				LogUtil.d(TAG, "getAttrValue: elem.getName() = " + element.getName());
 	   			// An element named nameElem without nameAttr does not end the scan. The first
 	   			// same-named element that carries the attribute supplies the value.
 	   			if (element.getName().equals(nameElem)) {   
 	   				Attribute attribute = element.attribute(nameAttr);   
 	   				if(attribute != null) {
 	   					value = attribute.getValue();  
 	   					break;  
 	   				}
 	   			}
 	   		}
 	   	} catch (DocumentException e) {
 	   		LogUtil.e(TAG, e);
 	   	}

 	   	return value;   
 	}
	
	/**
	 * There are more than one nameAttr-valueAttr attributes in targetElement.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getAttrValue(String path, String nameElem, String[] nameAttrs) {
 	   	SAXReader saxReader = new SAXReader();   
 	   	saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
 	   	File fileUpdate = new File(path);   
 	   	if (!fileUpdate.exists()) {  
 	   		LogUtil.i(TAG, "No apks upgraded!"); 
 	   		return null;  
 	   	}  
 	   	// Non-null for an existing file. It stays empty when parsing fails or nothing matches, and
 	   	// otherwise holds only the requested names that were present.
 	   	Map<String, String> mapValue = new HashMap<String, String>();
		try {
			Document doc = saxReader.read(fileUpdate);
			Element root = doc.getRootElement();   
 	   		for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {  
 	   			Element element = it.next();   
				LogUtil.d(TAG, "getAttrValue: elem.getName() = " + element.getName());
 	   			if (element.getName().equals(nameElem)) {   
 	   				for(String nameAttr : nameAttrs) {
 	   					Attribute attribute = element.attribute(nameAttr);
 	   					if(attribute != null) {
 	   						mapValue.put(nameAttr, attribute.getValue());
 	   					}
 	   				}
 	   				// Only the first element named nameElem is consulted, even if it lacks some or
 	   				// all of the requested attributes.
 	   				break;
 	   			}
 	   		}
 	   	} catch (DocumentException e) {
 	   		LogUtil.e(TAG, e);
 	   	}

 	   	return mapValue;
	}
	
	/**
	 * Gets elements in the xml file.
	 */
	@SuppressWarnings("unchecked")
	public static List<Element> getElems(String path) {
 	   	SAXReader saxReader = new SAXReader();   
 	   	saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
 	   	File fileUpdate = new File(path);   
 	   	if (!fileUpdate.exists()) {  
 	   		LogUtil.i(TAG, "No apks upgraded!"); 
 	   		return null;  
 	   	}  
 	   	// The returned elements stay attached to the parsed document. A parse failure yields an
 	   	// empty list, not null.
 	   	List<Element> listElems = new LinkedList<Element>();
		try {
			Document doc = saxReader.read(fileUpdate);
			Element root = doc.getRootElement();   
 	   		for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {  
 	   			Element element = it.next();   
 	   			listElems.add(element);
 	   		}
 	   	} catch (DocumentException e) {
 	   		LogUtil.e(TAG, e);
 	   	}

 	   	return listElems;
	}
	
	/**
	 * Sets nameAttr to value on every root child that already has it. Children without it are only
	 * logged and are never given the attribute. The file is rewritten even when no child matched.
	 */
	@SuppressWarnings("unchecked")
	public static void changeAttr(String pathFile, String nameAttr, String value) {
		SAXReader saxReader = new SAXReader(); 
		saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		File fileUpdate = new File(pathFile); 
		if (!fileUpdate.exists()) {  
			LogUtil.i(TAG, "changeAttributeXML: No apks upgraded!");  
			return;  
		}  
		Document doc;
		try {
			doc = saxReader.read(fileUpdate);
			Element root = doc.getRootElement(); 
			for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {   
				Element element = it.next();  
				Attribute attribute = element.attribute(nameAttr);
				if(attribute != null) {
					attribute.setValue(value);
				} else {
					LogUtil.e(TAG, "changeAttributeXML: Attribute " + nameAttr + " is null!");
				}
			}   
			
			writeDocument(pathFile, doc);
		} catch (DocumentException e) {
			LogUtil.e(TAG, e);
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, e);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e);
		} catch (IOException e) {
			LogUtil.e(TAG, e);
		}
	}
	
	/**
	 * Finds the first root child whose nameSearchAttr equals valueSearch, then sets or adds
	 * nameChangeAttr on it. For example, searching id "7" and changing state to "done" affects
	 * only the first child with id="7". The file is rewritten even when nothing matched.
	 */
	@SuppressWarnings("unchecked")
	public static void changeAttr(String pathFile, String nameSearchAttr, String valueSearch, String nameChangeAttr, String valueChange) {
		SAXReader saxReader = new SAXReader(); 
		saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
		File fileUpdate = new File(pathFile); 
		if (!fileUpdate.exists()) {  
			LogUtil.i(TAG, "changeAttributeXML: No apks upgraded!");  
			return;  
		}  
		Document doc;
		try {
			doc = saxReader.read(fileUpdate);
			Element root = doc.getRootElement(); 
			for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {   
				Element element = it.next();
				Attribute searchAttr = element.attribute(nameSearchAttr);
				// A child lacking the search attribute gives null and is skipped, so a null
				// valueSearch never matches.
				String valueAttr = searchAttr == null ? null : searchAttr.getValue();
				if(valueAttr != null && valueAttr.equals(valueSearch)) {
					Attribute attribute = element.attribute(nameChangeAttr);
					if(attribute != null) {
						attribute.setValue(valueChange);
					} else {
						element.addAttribute(nameChangeAttr, valueChange);
					}
					LogUtil.d(TAG, "changeAttributeXML: nameChangeAttr = " + nameChangeAttr 
							+ ", valueChange = " + valueChange);
					break;
				}
			}   
			
			writeDocument(pathFile, doc);
		} catch (DocumentException e) {
			LogUtil.e(TAG, e);
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, e);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e);
		} catch (IOException e) {
			LogUtil.e(TAG, e);
		}
	}
	
	/**
	 * Removes only the first root child whose nameSearchAttr equals valueSearch, then rewrites the
	 * file. With no match, the same elements are written back.
	 */
	@SuppressWarnings("unchecked")
	public static void deleteElement(String path, String nameSearchAttr, String valueSearch) {
 	   	SAXReader saxReader = new SAXReader();   
 	   	saxReader.setEntityResolver(NO_EXTERNAL_ENTITIES);
 	   	File fileUpdate = new File(path);   
 	   	if (!fileUpdate.exists()) {  
 	   		LogUtil.i(TAG, "changeAttributeXML: No apks upgraded!");  
			return;  
 	   	}  

 	   	Document doc;
		try {
			doc = saxReader.read(fileUpdate);
			Element root = doc.getRootElement(); 
	 	   	for (Iterator<Element> it = root.elementIterator(); it.hasNext();) {   
	 	   		Element element = it.next();
	 	   		Attribute searchAttr = element.attribute(nameSearchAttr);
	 	   		String valueAttr = searchAttr == null ? null : searchAttr.getValue();
	 	   		if(valueAttr != null && valueAttr.equals(valueSearch)) {
	 	   			root.remove(element);
	 	   			// Leaving right after remove stops iterating over the child list just modified
	 	   			// and limits deletion to one element.
	 	   			break;
	 	   		}
	 	   	}  
	 	   	
			writeDocument(path, doc);
		} catch (DocumentException e) {
			LogUtil.e(TAG, e);
		} catch (FileNotFoundException e) {
			LogUtil.e(TAG, e);
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(TAG, e);
		} catch (IOException e) {
			LogUtil.e(TAG, e);
		}
 	}
}
