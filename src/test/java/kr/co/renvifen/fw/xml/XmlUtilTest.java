/*
 * Tests XmlUtil on copies of the eXConfig.xml test resource. It covers reading values, attributes
 * and child names by dotted element paths, editing and saving with or without a timestamped
 * backup, the static main, and reloading driven by a ReloadingStrategy.
 */
package kr.co.renvifen.fw.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kr.co.renvifen.fw.configuration.FileConfiguration;
import kr.co.renvifen.fw.configuration.reloading.ReloadingStrategy;

class XmlUtilTest {

	@TempDir
	Path dir;

	/**
	 * Creates missing parent folders and overwrites an earlier copy, then returns the target so it
	 * can go straight into XmlUtil's constructor.
	 */
	private Path copyConfig(Path target) throws Exception {
		Files.createDirectories(target.getParent());
		try (InputStream in = getClass().getResourceAsStream("/eXConfig.xml")) {
			Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
		}
		return target;
	}

	@Test
	void readsValuesByDottedPath() throws Exception {
		XmlUtil xml = new XmlUtil(copyConfig(dir.resolve("eXConfig.xml")).toString());

		assertEquals("config", xml.getRootElementName());
		// Child names come in document order, and a missing path gives null rather than an empty
		// array.
		assertArrayEquals(new String[] {"DBPool", "CodeTypeModify"}, xml.getKeys());
		assertArrayEquals(new String[] {"test2"}, xml.getKeys("CodeTypeModify.test1"));
		assertNull(xml.getKeys("missing"));
		assertEquals("org.h2.Driver", xml.getValue("DBPool.driver"));
		assertEquals("깊은 값", xml.getValue("CodeTypeModify.test1.test2.test3"));
		// A missing path reads as an empty string, and getIntValue gives 0 for text that is not a
		// number.
		assertEquals("", xml.getValue("missing.key"));
		assertEquals(10, xml.getIntValue("DBPool.maxConn"));
		assertEquals(0, xml.getIntValue("DBPool.driver"));
		// getValues collects the text of every param-name child, in order.
		assertArrayEquals(new String[] {"code", "name"}, xml.getValues("CodeTypeModify.request-params", "param-name"));
		assertEquals("update", xml.getAttributeValue("CodeTypeModify", "queryType"));
		assertEquals("7", xml.getAttributeValue("CodeTypeModify.test1.test2.test3", "ttaa"));
		assertEquals(7, xml.getAttributeIntValue("CodeTypeModify.test1.test2.test3", "ttaa"));
		assertEquals(0, xml.getAttributeIntValue("CodeTypeModify", "queryType"));
		// getParentName gives the name of the element holding the path's last step, or null when
		// that step does not exist.
		assertEquals("CodeTypeModify", xml.getParentName("CodeTypeModify.query"));
		assertNull(xml.getParentName("CodeTypeModify.missing"));
	}

	@Test
	void savesChangesAndBacksUpTheOldFile() throws Exception {
		String file = copyConfig(dir.resolve("eXConfig.xml")).toString();
		XmlUtil xml = new XmlUtil(file);
		xml.setValue("DBPool.maxConn", "20");
		xml.setAttributeValue("CodeTypeModify", "queryType", "select");
		xml.addKeyElement("Added");
		xml.addElement("Added", "child", "한글");
		xml.addElement("Added", "empty");
		xml.addElements("Added", "item", new String[] {"a", "b"});
		xml.removeElement("CodeTypeModify", "query");
		// save(false) rewrites the file in place with no backup, as the single file in the folder
		// shows.
		xml.save(false);

		XmlUtil saved = new XmlUtil(file);
		assertEquals(20, saved.getIntValue("DBPool.maxConn"));
		assertEquals("select", saved.getAttributeValue("CodeTypeModify", "queryType"));
		// Added went in as a new top-level element. addElement without a value still creates the
		// child, and addElements adds one item per array entry.
		assertArrayEquals(new String[] {"child", "empty", "item", "item"}, saved.getKeys("Added"));
		assertEquals("한글", saved.getValue("Added.child"));
		assertArrayEquals(new String[] {"a", "b"}, saved.getValues("Added", "item"));
		assertArrayEquals(new String[] {"request-params", "test1"}, saved.getKeys("CodeTypeModify"));
		assertEquals(1, dir.toFile().list().length);

		saved.removeKeyElement("DBPool");
		// save(true) keeps the previous contents, including maxConn 20, in a file named eXConfig_
		// plus fourteen digits.
		saved.save(true);
		assertArrayEquals(new String[] {"CodeTypeModify", "Added"}, new XmlUtil(file).getKeys());
		File[] backups = dir.toFile().listFiles((d, name) -> name.matches("eXConfig_\\d{14}\\.xml"));
		assertEquals(1, backups.length);
		assertEquals(20, new XmlUtil(backups[0].getPath()).getIntValue("DBPool.maxConn"));
	}

	@Test
	void mainRunsOnItsConfigFile() throws Exception {
		// main reads this fixed path, so the test puts a copy there and deletes it even when main
		// throws.
		Path config = copyConfig(new File("c:/Temp/eXConfig.xml").toPath());
		try {
			XmlUtil.main(new String[0]);
		} finally {
			Files.delete(config);
		}
	}

	/**
	 * Records each callback, and reloadingPerformed clears required, like a strategy that has seen
	 * the change.
	 */
	static class Strategy implements ReloadingStrategy {
		FileConfiguration configuration;
		boolean initialised, required, performed;

		public void setConfiguration(FileConfiguration configuration) { this.configuration = configuration; }
		public void init() { initialised = true; }
		public boolean reloadingRequired() { return required; }
		public void reloadingPerformed() { performed = true; required = false; }
	}

	@Test
	void reloadsWhenTheStrategyAsks() throws Exception {
		Path file = copyConfig(dir.resolve("eXConfig.xml"));
		XmlUtil xml = new XmlUtil(file.toString());
		Strategy strategy = new Strategy();
		xml.setReloadingStrategy(strategy);
		// Setting a strategy hands it the configuration and calls its init.
		assertSame(xml, strategy.configuration);
		assertTrue(strategy.initialised);

		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		Files.write(file, text.replace("org.h2.Driver", "changed").getBytes(StandardCharsets.UTF_8));
		// Editing the file alone changes nothing while the strategy does not require a reload.
		assertEquals("org.h2.Driver", xml.getValue("DBPool.driver"));
		assertFalse(strategy.performed);

		strategy.required = true;
		// Once a reload is required, the next read reloads the file and reports it through
		// reloadingPerformed.
		assertEquals("changed", xml.getValue("DBPool.driver"));
		assertTrue(strategy.performed);
	}
}
