/*
 * Runs JavaScript through the Rhino engine in a few fixed demonstrations. evaluateScript and
 * runScript each enter a fresh Rhino context and exit it in finally. evaluateJSCompile and
 * evaluateJS reuse the static context entered once when the class loads. runScript shows calls in
 * both directions: it exposes the Android Context to the script as javaContext and binds the
 * script's log to the static log method. It then calls the script's hello function and logs the
 * foo property of the object that comes back.
 */
package com.pridevo.sdk.video;

import android.content.Context;

import com.pridevo.sdk.infra.VlcFactory;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JavaScriptAPI {
	
	/**
	 * Entered once, on the thread that first loads this class; Rhino binds an entered context to
	 * that thread.
	 */
	static org.mozilla.javascript.Context rhinoContext = initCtx();
	
	public static org.mozilla.javascript.Context initCtx()
	
	{
		org.mozilla.javascript.Context jsctx = org.mozilla.javascript.Context.enter();
		
		// Level -1 makes Rhino interpret scripts instead of generating JVM bytecode, which the
		// Android runtime cannot load.
		jsctx.setOptimizationLevel(-1);
		
		return jsctx;
		
	}
	
	public static String evaluateScript(String xscript) {
		
		String res = null;
		String script = "function abc(x,y) {return x+y;}function def(u,v) {return u-v;}";
		
		org.mozilla.javascript.Context context = org.mozilla.javascript.Context.enter();

		try {
			ScriptableObject scope = context.initStandardObjects();
			context.evaluateString(scope, script, "script", 1, null);

			// The fixed script defines abc and def; abc is looked up in the scope and called with
			// 2 and 3, so the result is "5" after conversion to a Java int.
			Function fct = (Function) scope.get("abc", scope);
			Object result = fct.call(context, scope, scope, new Object[] {2, 3});
			res = org.mozilla.javascript.Context.jsToJava(result,Integer.TYPE).toString();
			
			} finally {
			// Each Context.enter must be matched by an exit on the same thread, so this runs even
			// if the call throws.
			org.mozilla.javascript.Context.exit();
			
			
		}
		return res;
	
	}

	public static String evaluateJSCompile(String code) {
		
		Scriptable scope = rhinoContext.initStandardObjects();
      String  source = "{a :{5+6}}";     
      Script scriptjs = rhinoContext.compileString(source, "demoScript", 1, null);
      // Running script
      Object jsObjectResult = scriptjs.exec(rhinoContext, scope);
      // Convert the JS result to a string.
      String result = org.mozilla.javascript.Context.toString(jsObjectResult);

      VlcFactory.getLogger().d("RHINO_LOG","After Evaluating JS Object value is: "
              + result);
		
		
		return result;
		
		
	}
	
public static String evaluateJS(String code) {
		
		Scriptable scope = rhinoContext.initStandardObjects();
      String  source = "{a :{5+6}}";     
      Object jsObjectResult = rhinoContext.evaluateString(scope, "function bar() { return 10+32; }", "<2>", 1, null);
     
      // Convert the JS result to a string.
      String result = org.mozilla.javascript.Context.toString(jsObjectResult);

      VlcFactory.getLogger().d("RHINO_LOG" , "After Evaluating JS Object value is: "
              + result);
		
		
		return result;
		
		
	}

	// Java call-back function.
	public static void log(String msg) {
		VlcFactory.getLogger().i("RHINO_LOG", msg);
	}

	// Prefix the actual script
	private static final String RHINO_LOG = "var log = Packages.com.pridevo.sdk.video.JavaScriptAPI.log;";

	// Exposed to the script as javaContext.
	public Context context;

	/**
	 * The script sees the context field as javaContext, wrapped by javaToJS so that its Java
	 * methods can be called from JavaScript.
	 */
	public void runScript() {
		String source = getDemoScript();
		String functionName = "hello";
		Object[] functionParams = new Object[] { "Android" };
		org.mozilla.javascript.Context rhino = org.mozilla.javascript.Context
				.enter();
		rhino.setOptimizationLevel(-1);
		try {
			Scriptable scope = rhino.initStandardObjects();

			// Property convert to JS automatically.
			ScriptableObject.putProperty(scope, "javaContext",
					org.mozilla.javascript.Context.javaToJS(context, scope));
			// RHINO_LOG is prepended so that log in the script resolves to the static log method;
			// without it, the demo's typeof check would skip the logging.
			rhino.evaluateString(scope, RHINO_LOG + source, "ScriptAPI", 1,
					null);
			// Retrieve the function from the JavaScript.
			Function function = (Function) scope.get(functionName, scope);
			// The cast expects the function to return a plain object; the demo returns { foo: "bar
			// in JavaScript" }, so "bar in JavaScript" is logged.
			NativeObject result = (NativeObject) function.call(rhino, scope,
					scope, functionParams);
			String foo = (String) org.mozilla.javascript.Context.jsToJava(
					result.get("foo", result), String.class);
			log(foo);
		} finally {
			org.mozilla.javascript.Context.exit();
		}
	}

	private String getDemoScript() {
		return "function hello(java) {"
				+ "if (typeof log != 'undefined') {"
				+ "log(\"JavaScript say hello to \" + java);"
				+ "log(\"Also, I can access Java object: \" + javaContext);"
				+ "}" + "return { foo: \"bar in JavaScript\" };" + "}";
	}

}
