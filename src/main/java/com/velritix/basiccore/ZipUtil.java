/*
 * Packs named files into a zip and unpacks a zip below a folder using java.util.zip streams,
 * copying each entry's bytes with Files.copy.
 */
package com.velritix.basiccore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Failures are thrown; ZipCreateTask and UnzipTask report them.
 */
final class ZipUtil {

	private ZipUtil() {
	}

	/**
	 * Writes each file folder/path into zipFile under its relative name path.
	 */
	static void zip(String zipFile, String folder, String[] paths) throws IOException {
		// try-with-resources closes the stream, which writes the zip's directory, even when a copy
		// throws midway.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (String path : paths) {
				// The entry keeps path as it is given, so "sub/a.txt" stays in sub inside the
				// archive.
				out.putNextEntry(new ZipEntry(path));
				Files.copy(new File(folder, path).toPath(), out);
				out.closeEntry();
			}
		}
	}

	/**
	 * Writes every entry of zipFile below folder, making the folders it needs.
	 */
	static void unzip(String zipFile, String folder) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					// The copy stops at the end of the current entry, and REPLACE_EXISTING
					// overwrites files already there.
					Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
