/*
 * Checks DefaultFileAccessValidator against the fileDownloadPath setting: a path under the root
 * passes, and any other path throws FileAccessDeniedException.
 */
package com.aldarex.life.file.download;

import static org.junit.Assert.fail;

import com.aldarex.life.WebTestSupport;
import com.aldarex.life.base.LifeStandard;
import com.aldarex.life.exception.FileAccessDeniedException;

import org.junit.Test;

/** The download controllers hand out a file only when it lies under the setting fileDownloadPath. */
public class DefaultFileAccessValidatorTest {

	@Test
	public void onlyFilesUnderTheDownloadRoot() throws Exception {
		WebTestSupport.servlet();
		String root = LifeStandard.getSelfDefineSettingsValue("fileDownloadPath");
		DefaultFileAccessValidator validator = new DefaultFileAccessValidator();
		validator.validate(root + "20240105/1030151237.csv", null);
		// Three refusals: a ../ climbing out of the root, a sibling directory whose name starts
		// with the root's name (the root minus its trailing slash, plus "2"), and an absolute path
		// elsewhere.
		for (String path : new String[] { root + "../files/secret.txt", root.replaceAll("/+$", "") + "2/a.csv", "/etc/passwd" }) {
			try {
				validator.validate(path, null);
				fail(path);
			} catch (FileAccessDeniedException e) {
				// refused
			}
		}
	}
}
