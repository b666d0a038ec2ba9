/*
 * Checks the device, channel and zip tasks Run offers a program, each on a fresh Run started with
 * PROGRAM before every test. The expected counts and texts follow from how Device records calls
 * and how Channel counts characters. The zip tests work on real files under Run.basePath. The
 * failure test checks that an error stops the program and shows its dialog.
 */
package com.velritix.basiccore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	private Run run;

	@Before
	public void startProgram() throws Exception {
		run = RunTestSupport.start(RunTestSupport.PROGRAM);
	}

	@Test
	public void aDeviceCountsAndReturnsItsCallsUntilReset() {
		// Of the six values after the device number, only the first five are recorded, so item 1,
		// the second call, reads "b,2,3,4,5".
		run.invokeDevice(0, 1, "two", 3.5, null, 'e', true);
		run.invokeDevice(0, "b", 2, 3, 4, 5, false);
		assertEquals(2, run.deviceCount(0));
		assertEquals("b,2,3,4,5", run.deviceItem(0, 1));
		run.resetDevice(0);
		assertEquals(0, run.deviceCount(0));
		assertTrue(Run.programRunning);
	}

	@Test
	public void aChannelConvertsAndCountsWhatItConverted() {
		assertEquals("abc", run.channelConvert(0, "abc"));
		assertEquals("12.5", run.channelConvert(0, 12.5));
		// 7 is "abc" (3 chars) plus "12.5" (4 chars).
		assertEquals(7, run.channelLength(0));
		assertEquals("channel 0", run.channelInfo(0));
	}

	@Test
	public void zippedFilesComeBackUnzippedWithTheirContents() throws Exception {
		Files.write(new File(Run.basePath, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
		new File(Run.basePath, "sub").mkdirs();
		// The nested file checks that the archive keeps the relative path sub/b.txt and that unzip
		// recreates the folder.
		Files.write(new File(Run.basePath, "sub/b.txt").toPath(), "second".getBytes(StandardCharsets.UTF_8));
		StringArray sources = new StringArray(false, new int[] { 2 });
		sources.values = new String[] { "a.txt", "sub/b.txt" };
		run.zip("both.zip", sources);
		run.unzip("both.zip", "out");
		assertArrayEquals("first".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(new File(Run.basePath, "out/a.txt").toPath()));
		assertArrayEquals("second".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(new File(Run.basePath, "out/sub/b.txt").toPath()));
		assertTrue(Run.programRunning);
	}

	@Test
	public void unzippingAMissingFileShowsTheErrorAndStopsTheProgram() {
		run.unzip("missing.zip", "out");
		// Idling lets queued UI work run, so the error dialog shows before it is read.
		RunTestSupport.idle();
		assertFalse(Run.programRunning);
		assertTrue(RunTestSupport.errorShown().startsWith("Error " + ErrorCode.ERR_UNZIPERROR + " / Line 0: "));
		// The error text names the missing file.
		assertTrue(RunTestSupport.errorShown().contains("missing.zip"));
	}
}
