/*
 * Stand-in for the browser's LiveConnect JSObject: the applet's page. Each call of a page function
 * prints one line to standard output, the function's name, a space and its argument.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String function, Object[] args) {
		StringBuffer line = new StringBuffer(function);
		for (Object arg : args) {
			line.append(" ").append(arg);
		}
		synchronized (System.out) {
			System.out.println(line);
		}
		return null;
	}
}
