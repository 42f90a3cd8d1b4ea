package com.elritia.phoenix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.elritia.americanfootball19.AmericanFootball;
import com.elritia.engine.EngineCalls;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Launches the game as the host would and plays the GL thread's part, which never runs under
 * Robolectric. Robolectric keeps one class loader for all tests, so the program's statics are reset
 * before each launch.
 */
final class Game
{
	/**
	 * Every GL call returns null; the tests only hand this object to the renderer.
	 */
	static final GL10 GL = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

	static ActivityController<AmericanFootball> controller;
	/**
	 * Gathers the engine calls from each take until clearCalls empties it.
	 */
	private static final List<String> calls = new ArrayList<String>();

	private Game()
	{
	}

	static AmericanFootball launch()
	{
		return(launch(null));
	}

	static AmericanFootball launch(Intent intent)
	{
		// Statics outlive a test in the shared class loader, so each one is set back to its
		// first-launch value before the activity is built.
		try
		{
			set(DCCore.class, "instance", null);
			set(DCCore.class, "initializer", null);
			set(ObbManager.class, "instance", null);
			set(DDStoreGoogle.class, "instance", null);
			set(PhoenixView.class, "active", false);
			set(PhoenixView.class, "hasWindowFocus", true);
			set(PhoenixView.class, "paused", true);
			set(PhoenixView.class, "timerResetPending", false);
			set(PhoenixView.class, "gl", null);
			// Loads the engine library, so that its record can be cleared.
			Class.forName(AmericanFootball.class.getName());
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		// Drops any engine calls left over from the previous test.
		clearCalls();
		// The device's external storage, which holds the expansion files.
		if (RuntimeEnvironment.getApplication().getObbDir() == null)
		{
			ShadowEnvironment.addExternalDir("storage");
		}
		// setup takes the activity through create, start and resume, so it is resumed on return.
		controller = Robolectric.buildActivity(AmericanFootball.class, intent).setup();
		return(controller.get());
	}

	/**
	 * Installs a package on the device.
	 */
	static void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static PhoenixView view()
	{
		// The game view is the first child of the content frame.
		return((PhoenixView)((ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0));
	}

	static GLSurfaceView.Renderer renderer()
	{
		try
		{
			// GLSurfaceView has no getter for its renderer, so the private field is read instead.
			Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
			field.setAccessible(true);
			return((GLSurfaceView.Renderer)field.get(view()));
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * A surface created and changed to the given size, as the GL thread reports it.
	 */
	static void surface(int width, int height)
	{
		renderer().onSurfaceCreated(GL, null);
		renderer().onSurfaceChanged(GL, width, height);
	}

	/**
	 * Launches and reports the first surface, 1280x720, which builds the modules and starts the
	 * engine.
	 */
	static AmericanFootball start()
	{
		AmericanFootball activity = launch();
		surface(1280, 720);
		return(activity);
	}

	static void frames(int count)
	{
		for (int i = 0; i < count; ++i)
		{
			renderer().onDrawFrame(GL);
		}
	}

	/**
	 * @return Every call that reached the engine since the last clear.
	 */
	static List<String> calls()
	{
		// Each read moves the engine's new calls onto this list, so calls build up until they are
		// cleared.
		calls.addAll(Arrays.asList(EngineCalls.take()));
		return(calls);
	}

	static void clearCalls()
	{
		// Takes the pending calls first so they do not turn up again after the clear.
		calls();
		calls.clear();
	}

	/**
	 * A local server in place of the report address, reached through the JVM's proxy setting; each
	 * request arrives in the queue as its method, address and body.
	 */
	static HttpServer reportServer(BlockingQueue<String> requests) throws IOException
	{
		// Port 0 takes any free port, and the proxy settings below point to it.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + new String(exchange.getRequestBody().readAllBytes()));
			// Status 204 with a length of -1 sends no body.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		// Plain HTTP requests from the JVM go through this proxy, so the report host never has to
		// resolve.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return(server);
	}

	static void stop(HttpServer server)
	{
		// Removes the proxy so that later tests connect directly.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * Runs the main looper until a call that starts with the prefix reaches the engine from another
	 * thread.
	 */
	static List<String> await(String prefix)
	{
		// Up to 1000 rounds of about 10 ms each, roughly ten seconds, before failing.
		for (int i = 0; i < 1000; ++i)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (String call : calls())
			{
				if (call.startsWith(prefix))
				{
					// Returns the whole list, not only the matching call.
					return(calls);
				}
			}
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		fail("no " + prefix + " in " + calls);
		// Never reached, because fail throws.
		return(null);
	}
}
