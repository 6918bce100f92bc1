/*
 * Collects hardware and OS facts into a flat JSONObject for reporting. toJson is the only entry
 * point: it calls the private probes for CPU, GPU, RAM, display and storage, the root check and
 * DeviceIdentifier, and stores each result. Probes return ready-to-store strings, with "UNKNOWN"
 * where a source yields nothing. A JSONException stops the filling but still returns the object
 * built so far.
 */
package net.fenmetor.hackguardenterprise.device;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	public static JSONObject toJson(Context context) {
		JSONObject deviceJson = new JSONObject();

		try {
			deviceJson.put("BOARD", Build.BOARD);
			deviceJson.put("BOOTLOADER", Build.BOOTLOADER);
			deviceJson.put("FINGERPRINT", Build.FINGERPRINT);
			deviceJson.put("MANUFACTURER", Build.MANUFACTURER);
			deviceJson.put("MODEL", Build.MODEL);
			deviceJson.put("BRAND", Build.BRAND);
			deviceJson.put("OS", "Android");
			deviceJson.put("OS_VERSION", getOsVersion());
			// readCpuInfo runs once for both CPU fields. It returns null when /proc/cpuinfo cannot
			// be read, and then PROCESSOR and CPU_FREQUENCY fall back to "UNKNOWN".
			Map cpuInfo = readCpuInfo();
			String processor = (cpuInfo != null && cpuInfo
					.containsKey("CPU_PROC")) ? (String) cpuInfo
					.get("CPU_PROC") : "UNKNOWN";
			deviceJson.put("PROCESSOR", processor);
			deviceJson.put("ROOTED",
					Boolean.toString(net.fenmetor.hackguardenterprise.security.RootChecker
							.isRooted()));
			deviceJson.put("CPU_CORES",
					Runtime.getRuntime().availableProcessors());
			deviceJson.put("CPU_FREQUENCY", (cpuInfo != null && cpuInfo
					.containsKey("CPU_FREQUENCY")) ? (String) cpuInfo
					.get("CPU_FREQUENCY") : "UNKNOWN");
			deviceJson.put("GPU", getGpuInfo());
			deviceJson.put("RAM", getRamSize(context));
			deviceJson.put("DISPLAY_SIZE", getDisplaySize(context));
			deviceJson.put("DISPLAY_RESOLUTION", getDisplayResolution(context));
			deviceJson.put("LAST_IP", "UNKNOWN");
			deviceJson.put("COUNTRY", "UNKNOWN");
			deviceJson.put("STORAGE_INTERNAL", getStorageSize());
			// DeviceIdentifier caches its UUID statically, so a fresh instance here still returns
			// the ID from earlier calls.
			DeviceIdentifier deviceId = new DeviceIdentifier();
			String deviceIdStr = deviceId.getDeviceId(context);
			deviceJson.put("DEVICE_ID", deviceIdStr != null ? deviceIdStr : "");
			deviceJson.put("MAAS360_DEVICE_ID", "Android" + deviceIdStr);

		} catch (JSONException jsone) {
			jsone.printStackTrace();

		}

		return deviceJson;
	}

	private static String getDisplayResolution(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;

		StringBuilder resolution = new StringBuilder()
				.append(String.valueOf(width)).append("x")
				.append(String.valueOf(height));

		return resolution.toString();

	}

	private static String getDisplaySize(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);

		// widthPixels is an int and xdpi a float, so the division is floating point. For example,
		// 1080x1920 at 480 dpi gives 2.25 and 4 inches, squares of 5.0625 and 16, and a diagonal
		// of about 4.59.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		return Double.toString(screenInches);

	}

	private static String getRamSize(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);

		// Multiplying by 10 and dividing by 1.048576E07 equals dividing by 1048576, so the result
		// is in units of 2^20 bytes; for example, 3221225472 bytes gives 3072.
		double totalMem = (info.totalMem * 10.0 / 1.048576E07);

		// Uses the default locale's grouping, two decimals and a minimum width of 8, so 3072
		// becomes "3,072.00" and 512 is padded to "  512.00".
		return String.format("%,8.2f", totalMem);

	}

	private static String getStorageSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long size = 0;
		long count = 0;
		// The long getters exist only from JELLY_BEAN_MR2 on; older releases use the int versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			size = stat.getBlockSize();
			count = stat.getBlockCount();
		} else {
			size = stat.getBlockSizeLong();
			count = stat.getBlockCountLong();
		}

		// Block count times block size gives bytes, which are converted to units of 2^20 and
		// rounded to two decimals; for example, 1000000 blocks of 4096 bytes give 3906.25.
		double totalStorage = (double) count * size / (1024.0 * 1024.0);

		totalStorage = Math.round(totalStorage * 100) / 100.0;

		return Double.toString(totalStorage);
	}

	private static Map readCpuInfo() {
		double freq = 0;
		Map mapCpu = new HashMap();

		try {

			BufferedReader br1 = new BufferedReader(new FileReader(
					"/proc/cpuinfo"));

			String str;

			String cpu[] = null;

			str = br1.readLine();

			// Matches lines such as "cpu MHz : 2400.000". The value is divided by 1024 and rounded
			// to two decimals, giving 2.34, and a later matching line overwrites an earlier one.
			Pattern fullFreq = Pattern.compile("^cpu MHz[ \t]*:[ \t]*([0-9.]*)");
			Pattern fullProcessor = Pattern
					.compile("^processor[ \t]:[ \t]*([0-9]*)");
			Matcher m;

			while (str != null) {

				fullProcessor.matcher(str);

				m = fullFreq.matcher(str);

				if (m.find()) {

					freq = Math
							.round((Double.parseDouble(m.group(1)) / 1024.0) * 100.0) / 100.0;
					mapCpu.put("CPU_FREQUENCY", Double.toString(freq));
				}

				// The value is only the text between the first and second colon. Key spaces become
				// underscores after trimming, so "model name" is matched as model_name.
				cpu = str.split(":");

				if (cpu.length > 1) {
					String key = cpu[0].trim();
					key = key.replace(" ", "_");

					String value = cpu[1].trim();

					if (key.equals("cpu_model") || key.equals("model_name")) {

						value = value.replaceAll("\\s+", " ");

						mapCpu.put("CPU_PROC", value);
					}

					// Processor is a fallback used only when no cpu model or model name line has
					// set CPU_PROC earlier in the file.
					if (!mapCpu.containsKey("CPU_PROC")
							&& key.equals("Processor")) {
						value = value.replaceAll("\\s+", " ");
						mapCpu.put("CPU_PROC", value);
					}
				}

				str = br1.readLine();

			}
			if (br1 != null) {
				br1.close();
			}
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		}

		return mapCpu;

	}

	private static String getOsVersion() {

		return Build.VERSION.RELEASE;

	}

	private static String getGpuInfo() {
		// GL strings can be read only with a current context, so a throwaway 64x64 pbuffer surface
		// and a GLES 1 context are created, bound, queried and torn down again.
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		egl.eglInitialize(display, version);
		int[] configAttributes = { EGL10.EGL_COLOR_BUFFER_TYPE,
				EGL10.EGL_RGB_BUFFER, EGL10.EGL_LEVEL, 0,
				EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE };
		int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		egl.eglChooseConfig(display, configAttributes, configs, 1, numConfigs);

		EGLConfig config = configs[0];
		int[] contextAttributes = { EGL_CONTEXT_CLIENT_VERSION, 1,
				EGL10.EGL_NONE };

		int[] surfaceAttributes = { EGL10.EGL_WIDTH, 64, EGL10.EGL_HEIGHT, 64,
				EGL10.EGL_NONE };

		EGLSurface surface = egl.eglCreatePbufferSurface(display, config,
				surfaceAttributes);

		EGLContext context = egl.eglCreateContext(display, config,
				EGL10.EGL_NO_CONTEXT, contextAttributes);
		egl.eglMakeCurrent(display, surface, surface, context);

		String vendor = GLES10.glGetString(GLES10.GL_VENDOR);
		String model = GLES10.glGetString(GLES10.GL_RENDERER);

		// Unbinding before destroying lets the surface and context be released before eglTerminate
		// frees the display.
		egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
				EGL10.EGL_NO_CONTEXT);

		egl.eglDestroySurface(display, surface);

		egl.eglDestroyContext(display, context);
		egl.eglTerminate(display);

		// Returns "vendor : renderer" when either string is non-empty, otherwise "UNKNOWN".
		if (!TextUtils.isEmpty(vendor) || !TextUtils.isEmpty(model)) {

			return new StringBuilder().append(vendor).append(" : ")
					.append(model).toString();

		} else {

			return "UNKNOWN";

		}
	}

}
