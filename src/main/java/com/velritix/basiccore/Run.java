/*
 * Hosts a running program on one activity. onCreate builds a vertical layout, a single-thread
 * worker and the device and connection objects, then loadProgram reads the program. Listeners that
 * addControl puts on views post tasks to the layout's queue, and those tasks run the program's
 * handlers with the control and the event's values. A statement that needs the worker or the user
 * blocks in waitFor on a one-count latch until taskDone, continueAfterInput or stopProgram
 * releases it. Arguments and results pass through the instance fields.
 */
package com.velritix.basiccore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velritix.basiccore.ui.Control;
import com.velritix.basiccore.ui.ControlGroup;
import com.velritix.basiccore.ui.custom.CustomControl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a program: the launching Intent's data names its file, the compiled records that
 * Variable.save writes, which become the variables 1000 and up. The program's controls go on this
 * activity's screen, and their events run the program's handlers.
 */
public final class Run extends Activity {

	static Program currentProgram;
	/**
	 * volatile because stopProgram sets it on the UI thread while waitFor reads it on the
	 * program's thread.
	 */
	static volatile boolean programRunning;
	static VariableStore variableScopes;
	/**
	 * error copies this into errorLine, and enterHandler saves it before jumping to the handler.
	 */
	static int currentLine;
	// the scope of the handler that runs, from enterHandler to resumeProgram
	private static VariableStore handlerScope;

	// handlers that the program sets: a key's code and character, and the Back key
	static ArrayVariable intPairHandler;
	static ArrayVariable pendingHandler;

	// the first error since the program started; errorNumber 0 means none
	static int errorNumber;
	static String errorText;
	static int errorLine;

	// the program's files are below basePath/currentFolder
	static String basePath;
	static String currentFolder;

	static Device[] devices;
	static Channel[] channels;

	static String inputPrompt;
	static int inputMode;
	static boolean inputState;
	static EditText inputField;
	static PendingInput pendingInput;

	// what the worker tasks read and write
	int deviceIndex;
	Object deviceFirstArg;
	Object deviceSecondArg;
	Object deviceThirdArg;
	Object deviceFourthArg;
	Object deviceFifthArg;
	int deviceQueryIndex;
	/**
	 * A worker task stores its result here, and the program's thread reads it after waitFor
	 * returns.
	 */
	final AtomicReference<Object> deviceResult = new AtomicReference<Object>();
	int channelIndex;
	Object channelArgument;
	final AtomicReference<Object> channelResult = new AtomicReference<Object>();
	String zipFile;
	String unzipDestination;
	StringArray zipSources;

	SocketConnection socketConnection;
	UsbSerialPort usbSerialPort;

	private LinearLayout content;
	private ExecutorService worker;
	private final BackKeyListener backKeyListener = new BackKeyListener(this);
	// what a statement waits for: a task or the user's input
	private volatile CountDownLatch waiting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		basePath = getFilesDir().getPath();
		currentFolder = "";
		content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.getViewTreeObserver().addOnGlobalFocusChangeListener((oldFocus, newFocus) -> {
			// Only a move between two Control-tagged views posts anything; the task gets the old
			// control, the new one and the new one's focusHandler, so the handler of the control
			// gaining focus runs.
			if (oldFocus != null && oldFocus.getTag() instanceof Control && newFocus != null
					&& newFocus.getTag() instanceof Control) {
				Control next = (Control) newFocus.getTag();
				content.post(new PostTwoNodesTask(this, (Control) oldFocus.getTag(), next, next.focusHandler));
			}
		});
		setContentView(content);
		worker = Executors.newSingleThreadExecutor();
		// Static fields outlive an activity instance in the same process, so each Run resets them.
		devices = new Device[] { new Device() };
		channels = new Channel[] { new Channel("channel 0") };
		socketConnection = new SocketConnection();
		usbSerialPort = new UsbSerialPort(this);
		currentProgram = null;
		programRunning = false;
		intPairHandler = null;
		pendingHandler = null;
		Uri data = getIntent().getData();
		if (data != null && data.getPath() != null)
			loadProgram(data.getPath());
	}

	private void loadProgram(String path) {
		String text;
		try {
			text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return;
		}
		// Locks Run.class like the static synchronized error, so a report from a worker cannot
		// interleave with this reset.
		synchronized (Run.class) {
			errorNumber = 0;
			errorText = null;
			errorLine = 0;
		}
		currentLine = 0;
		currentProgram = new Program(text);
		ArrayList<Variable> records = new ArrayList<Variable>();
		// Stops at the stream's end or at the first record of unknown type, keeping the records
		// read before it; six "1003\t0" records become variables 1000 to 1005.
		for (Variable record; !currentProgram.stream.atEnd() && (record = currentProgram.toVariable()) != null;)
			records.add(record);
		variableScopes = new VariableStore(null, records.size());
		for (int i = 0; i < records.size(); i++)
			variableScopes.setVariable(1000 + i, records.get(i));
		// Any error reported while reading keeps the program from starting and is shown at once.
		programRunning = !errorPending();
		if (!programRunning)
			showError(errorNumber, errorLine, errorText);
	}

	@Override
	protected void onDestroy() {
		// shutdown lets a running task finish but takes no new ones.
		socketConnection.close();
		usbSerialPort.close();
		worker.shutdown();
		super.onDestroy();
	}

	/**
	 * Keeps the first error until a program starts.
	 */
	static synchronized void error(int number, String text) {
		if (errorNumber == 0) {
			errorNumber = number;
			// null becomes "", so the dialog shows "Line n: " with nothing after it.
			errorText = (text == null) ? "" : text;
			errorLine = currentLine;
		}
	}

	static void error(int number) {
		error(number, null);
	}

	// for tasks on other threads
	static void reportError(int number, String text) {
		error(number, text);
	}

	static void reportError(int number) {
		error(number, null);
	}

	static boolean errorPending() {
		return errorNumber != 0;
	}

	static boolean hasError() {
		return errorNumber != 0;
	}

	/**
	 * Returns value as it is, and reports an overflow when it is not finite.
	 */
	static double checkNumber(double value) {
		// 0.0/0.0 gives NaN and 1e308 * 10 gives infinity; both report ERR_OVERFLOW, and the value
		// is still returned.
		if (Double.isNaN(value) || Double.isInfinite(value))
			error(ErrorCode.ERR_OVERFLOW);
		return value;
	}

	/**
	 * 0 when text is not a number.
	 */
	static double parseNumber(String text) {
		try {
			// parseDouble ignores surrounding whitespace and accepts "1e3", "NaN" and "Infinity";
			// null throws NullPointerException, which is not caught here.
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	final void enterHandler(VariableStore vs, int number) {
		// runHandler pops this frame back. The calls go in the order enterHandler, runHandler,
		// resumeProgram, and handlerScope is null outside them.
		vs.pushCall(currentProgram, currentLine, 0, 0);
		handlerScope = vs;
		currentLine = number;
	}

	/**
	 * The handler's statements would run here until it returns; this source holds none. The
	 * return pops the frame and goes back to its program and line.
	 */
	static void runHandler() {
		// Needs the handlerScope and the frame that enterHandler set up.
		CallFrame frame = (CallFrame) handlerScope.callStack.pop();
		currentProgram = frame.program;
		currentLine = frame.lineIndex;
	}

	static void resumeProgram() {
		handlerScope.release();
		handlerScope = null;
	}

	final void showError(int number, int line, String text) {
		new AlertDialog.Builder(this).setTitle("Error " + number).setMessage("Line " + line + ": " + text)
				.setPositiveButton(android.R.string.ok, null).setOnKeyListener(backKeyListener).show();
	}

	/**
	 * The program stays loaded; a statement that waits for a task or for input is released.
	 */
	final void stopProgram() {
		programRunning = false;
		// release ends a wait already begun, and a later waitFor skips its wait because
		// programRunning is now false.
		release();
	}

	final void breakProgram() {
		stopProgram();
	}

	final boolean guiActive() {
		return isResumed();
	}

	final boolean backKeyConsumed() {
		// Consumes Back only while a program runs with a Back handler set; the handler then runs
		// from the layout's queue. false lets the default handling go on.
		if (programRunning && pendingHandler != null) {
			content.post(new ApplyPendingTask(this));
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// Back and Menu go to backKeyListener first. Other keys, while a key handler is set,
			// post their code and Unicode character (KEYCODE_B gives 'b') and are consumed.
			if (backKeyListener.onKey(null, keyCode, event))
				return true;
		} else if (intPairHandler != null) {
			content.post(new ConfirmPairTask(this, keyCode, event.getUnicodeChar()));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// inputField is made afresh in input just before showDialog(1); setCancelable(false) keeps
		// Back and outside touches from dismissing the dialog.
		case 1:
			return new AlertDialog.Builder(this).setTitle(inputPrompt).setView(inputField)
					.setPositiveButton(android.R.string.ok, new ConfirmInputListener(this))
					.setOnKeyListener(backKeyListener).setCancelable(false).create();
		case 4:
			return new AlertDialog.Builder(this).setMessage("No program is loaded.")
					.setPositiveButton("Close", (dialog, which) -> finish()).setOnKeyListener(backKeyListener)
					.create();
		}
		return super.onCreateDialog(id);
	}

	public final void addControl(final Control control) {
		content.addView(control.view);
		// The tag lets the focus listener in onCreate find this Control.
		control.view.setTag(control);
		// Each listener reads the handler field when its event fires, so a handler set after
		// addControl is used; the tasks run later from the layout's queue.
		control.view.setOnClickListener(v -> content.post(new PostNodeTask(this, control, control.clickHandler)));
		// Checkable views also report changes: 1 for checked, 0 for unchecked.
		if (control.view instanceof CompoundButton)
			((CompoundButton) control.view).setOnCheckedChangeListener((button, checked) -> content
					.post(new PostNodeIntTask(this, control, control.changeHandler, checked ? 1 : 0)));
		control.view.setOnTouchListener((v, event) -> {
			content.post(new PostFourValuesTask(this, control, event.getAction(), event.getPointerCount(),
					event.getX(), event.getY()));
			// false leaves the touch to the view, so a press and release still make a click.
			return false;
		});
	}

	public final void addControl(final ControlGroup group) {
		content.addView(group);
		// The handler gets the index of the checked child: checking the second of two passes 1.
		group.setOnCheckedChangeListener((g, checkedId) -> content
				.post(new PostPNodeTask(this, group, group.changeHandler, g.indexOfChild(g.findViewById(checkedId)))));
	}

	public final void addControl(final CustomControl control) {
		content.addView(control);
		control.setOnKeyListener((v, keyCode, event) -> {
			// Only key down posts, so one press runs keyHandler once; false lets the key go on to
			// other handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				content.post(new PostNodeTypeTask(this, control, control.keyHandler, keyCode));
			return false;
		});
	}

	/**
	 * An INPUT statement, on the program's thread: shows dialog 1 and waits until the user confirms
	 * it or the program stops.
	 */
	public final void input(String prompt, Variable target, int element) {
		inputPrompt = prompt;
		// Types 1003 and 1004 get a signed decimal number keyboard, and all others a text
		// keyboard.
		inputMode = (target.type == 1003 || target.type == 1004)
				? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
				: InputType.TYPE_CLASS_TEXT;
		// kind is target.type, which PendingInput uses to pick either an array element or the
		// whole variable.
		pendingInput = new PendingInput(new ReferenceVariable(target.type, target), element);
		inputState = true;
		// Android views must be touched on the UI thread, so the dialog is built there while this
		// thread waits.
		waitFor(() -> runOnUiThread(() -> {
			inputField = new EditText(this);
			inputField.setInputType(inputMode);
			showDialog(1);
		}));
	}

	static void resetInputState() {
		inputState = false;
	}

	static void resetInputPrompt() {
		inputPrompt = null;
	}

	static void resetInputField() {
		inputField = null;
	}

	static void resetInputTarget() {
		pendingInput = null;
	}

	static void resetInputMode() {
		inputMode = 0;
	}

	final void continueAfterInput() {
		release();
	}

	final void taskDone() {
		release();
	}

	/**
	 * Starts what a statement waits for, then waits until it is released or the program stops.
	 */
	private void waitFor(Runnable start) {
		CountDownLatch latch = new CountDownLatch(1);
		// Set before start runs, so a task that ends at once counts down this latch and not an
		// older one.
		waiting = latch;
		start.run();
		try {
			// After a stop the wait is skipped, and the statement returns at once.
			if (programRunning)
				latch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void release() {
		// Reads the volatile field once, so the check and countDown use the same latch; counting
		// down a latch already at zero does nothing.
		CountDownLatch latch = waiting;
		if (latch != null)
			latch.countDown();
	}

	/**
	 * Runs task on the worker and waits for it; an error it reports stops the program.
	 */
	private void runTask(Runnable task) {
		waitFor(() -> worker.submit(task));
		// Checks any error since the load, not only the task's; the dialog and the stop go to the
		// UI thread.
		if (errorPending())
			runOnUiThread(() -> {
				showError(errorNumber, errorLine, errorText);
				stopProgram();
			});
	}

	/**
	 * Calls device index with five arguments, waiting for the call only when wait is set.
	 */
	public final void invokeDevice(int index, Object a, Object b, Object c, Object d, Object e, boolean wait) {
		deviceIndex = index;
		deviceFirstArg = a;
		deviceSecondArg = b;
		deviceThirdArg = c;
		deviceFourthArg = d;
		deviceFifthArg = e;
		// Without wait the task is only queued, and the program goes on.
		if (wait)
			runTask(new InvokeFiveArgsAndFinishTask(this));
		else
			worker.submit(new InvokeFiveArgsTask(this));
	}

	public final void resetDevice(int index) {
		deviceIndex = index;
		runTask(new InvokeAndFinishTask(this));
	}

	public final Object deviceCount(int index) {
		deviceIndex = index;
		runTask(new StoreCountTask(this));
		return deviceResult.get();
	}

	public final Object deviceItem(int index, int item) {
		deviceIndex = index;
		deviceQueryIndex = item;
		runTask(new StoreIndexedResultTask(this));
		return deviceResult.get();
	}

	public final Object channelConvert(int index, Object argument) {
		channelIndex = index;
		channelArgument = argument;
		runTask(new StoreConvertedTask(this));
		return channelResult.get();
	}

	public final Object channelInfo(int index) {
		channelIndex = index;
		runTask(new StoreInfoTask(this));
		return channelResult.get();
	}

	public final Object channelLength(int index) {
		channelIndex = index;
		runTask(new StoreLengthTask(this));
		return channelResult.get();
	}

	/**
	 * Zips the files that sources names, below the program's folder, into the file name there.
	 */
	public final void zip(String name, StringArray sources) {
		zipFile = programFile(name);
		zipSources = sources;
		runTask(new ZipCreateTask(this));
	}

	public final void unzip(String name, String folder) {
		zipFile = programFile(name);
		unzipDestination = programFile(folder);
		runTask(new UnzipTask(this));
	}

	private static String programFile(String name) {
		// With currentFolder "data", name "a.zip" becomes basePath/data/a.zip; with "" it becomes
		// basePath/a.zip.
		return new File(new File(basePath, currentFolder), name).getPath();
	}
}
