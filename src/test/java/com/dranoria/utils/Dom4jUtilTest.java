/*
 * Runs Dom4jUtil's XML helpers on a fresh temporary file for each test. write adds or updates one
 * attribute on the element with a given tag. The getters read attributes by tag or list the
 * elements in document order. changeAttr and deleteElement select elements by an attribute value.
 */
package com.dranoria.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Dom4jUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String path() {
		return new File(tmp.getRoot(), "apps.xml").getPath();
	}

	@Test
	public void writeAndReadAttributes() {
		String path = path();
		// Before the first write the file does not exist, and the lookup gives null.
		assertNull(Dom4jUtil.getAttrValue(path, "camera", "name"));
		Dom4jUtil.write(path, "camera", "name", "front");
		// A second write to the same tag replaces the value instead of adding an element, which is
		// why only two elements exist below.
		Dom4jUtil.write(path, "camera", "name", "rear");
		Map<String, String> attrs = new LinkedHashMap<String, String>();
		attrs.put("name", "launcher");
		attrs.put("version", "3");
		Dom4jUtil.write(path, "app", attrs);

		assertEquals("rear", Dom4jUtil.getAttrValue(path, "camera", "name"));
		assertNull(Dom4jUtil.getAttrValue(path, "camera", "version"));
		// size is not on the element and is left out, so the map equals the two attributes
		// written.
		Map<String, String> read = Dom4jUtil.getAttrValue(path, "app", new String[] {"name", "version", "size"});
		assertEquals(attrs, read);
		List<Element> elems = Dom4jUtil.getElems(path);
		assertEquals(2, elems.size());
		assertEquals("camera", elems.get(0).getName());
		assertEquals("app", elems.get(1).getName());
	}

	@Test
	public void changeAndDeleteElements() {
		String path = path();
		Dom4jUtil.write(path, "a", "name", "one");
		// A write with a new attribute name joins the existing element a instead of creating
		// another.
		Dom4jUtil.write(path, "a", "state", "old");
		Dom4jUtil.write(path, "b", "name", "two");
		Dom4jUtil.write(path, "b", "state", "old");

		// The three-argument form sets state on every element that carries it.
		Dom4jUtil.changeAttr(path, "state", "new");
		assertEquals("new", Dom4jUtil.getAttrValue(path, "b", "state"));
		// The five-argument form changes only the element whose name is two.
		Dom4jUtil.changeAttr(path, "name", "two", "state", "done");
		assertEquals("new", Dom4jUtil.getAttrValue(path, "a", "state"));
		assertEquals("done", Dom4jUtil.getAttrValue(path, "b", "state"));

		Dom4jUtil.deleteElement(path, "name", "one");
		List<Element> elems = Dom4jUtil.getElems(path);
		assertEquals(1, elems.size());
		assertEquals("two", elems.get(0).attributeValue("name"));

		// an element without the search attribute comes first; the match lacks the changed one
		String other = new File(tmp.getRoot(), "other.xml").getPath();
		Dom4jUtil.write(other, "c", "state", "old");
		Dom4jUtil.write(other, "d", "name", "four");
		Dom4jUtil.changeAttr(other, "name", "four", "state", "done");
		assertEquals("done", Dom4jUtil.getAttrValue(other, "d", "state"));
		Dom4jUtil.deleteElement(other, "name", "four");
		assertEquals(1, Dom4jUtil.getElems(other).size());
	}
}
