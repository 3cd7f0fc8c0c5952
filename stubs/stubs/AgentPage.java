/*
 * Stand-in for the browser page that hosts an applet: AgentPage <applet class> name=value...
 * It creates the applet with the pairs as its parameters, calls init() and start(), then calls the
 * applet's public method named by each line typed on standard input ("method arg..."), with the
 * words after the name as its String arguments. At the end of input it calls stop() and destroy().
 * The page's JavaScript functions are the lines that the JSObject stand-in prints.
 */
package stubs;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AgentPage {

	public static void main(String[] args) throws Exception {
		Applet applet = (Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(stub(Arrays.copyOfRange(args, 1, args.length)));
		applet.init();
		applet.start();

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			if (words[0].length() == 0) {
				continue;
			}
			Object[] arguments = new Object[words.length - 1];
			System.arraycopy(words, 1, arguments, 0, arguments.length);
			Method method = find(applet.getClass(), words[0], arguments.length);
			if (method == null) {
				System.out.println("no such method: " + words[0] + " with " + arguments.length + " arguments");
				continue;
			}
			try {
				method.invoke(applet, arguments);
			} catch (InvocationTargetException e) {
				System.out.println("error in " + words[0] + ": " + e.getCause());
			}
		}
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	/** What the page hands its applet: the parameters (name=value) and this folder as code base. */
	public static AppletStub stub(String... pairs) throws Exception {
		final Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : pairs) {
			String[] nameValue = pair.split("=", 2);
			parameters.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
		}
		final URL base = new File(".").getCanonicalFile().toURI().toURL();
		return new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return base;
			}

			public URL getCodeBase() {
				return base;
			}

			public String getParameter(String name) {
				return parameters.get(name);
			}

			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		};
	}

	private static Method find(Class<?> type, String name, int count) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count) {
				boolean strings = true;
				for (Class<?> parameter : method.getParameterTypes()) {
					strings &= parameter == String.class;
				}
				if (strings) {
					return method;
				}
			}
		}
		return null;
	}
}
