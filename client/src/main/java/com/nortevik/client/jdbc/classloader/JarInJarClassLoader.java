package com.nortevik.client.jdbc.classloader;

import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.util.List;

/**
 * Loads classes child-first from "sbprotocol:" URLs, asking the parent only for what those URLs
 * lack.
 */
public class JarInJarClassLoader extends URLClassLoader {

	static {
		// URL.setURLStreamHandlerFactory can succeed only once per JVM. When a factory is already
		// installed, it is wrapped by writing URL's private "factory" field instead. Failures are
		// only printed, and then the "sbprotocol:" URLs built in the constructor fail with
		// MalformedURLException.
		try {
			Field factoryField = URL.class.getDeclaredField("factory");
			factoryField.setAccessible(true);
			Object factoryObject = factoryField.get(null);

			if (factoryObject instanceof URLStreamHandlerFactory) {
				factoryField.set(null, new JarInJarStreamHandlerFactory((URLStreamHandlerFactory) factoryObject));
			} else if (factoryObject == null) {
				URL.setURLStreamHandlerFactory(new JarInJarStreamHandlerFactory());
			}
		} catch (NoSuchFieldException e) {
			System.err.println(e.getLocalizedMessage());
		} catch (SecurityException e) {
			System.err.println(e.getLocalizedMessage());
		} catch (IllegalArgumentException e) {
			System.err.println(e.getLocalizedMessage());
		} catch (IllegalAccessException e) {
			System.err.println(e.getLocalizedMessage());
		}
	}

	/**
	 * Construct a JarInJarClassLoader
	 * @param urls
	 *          The paths to load, each resolved under the sbprotocol scheme.
	 */
	public JarInJarClassLoader(List<String> urls) {
		// Starts with no URLs; the parent is the loader of this class.
		super((new URL[0]), JarInJarClassLoader.class.getClassLoader());

		try {

			// Load the specified URLs.
			for (String url : urls) {
				// For example, "lib/a.jar" becomes "sbprotocol:/lib/a.jar". The first malformed
				// URL ends the loop, so the entries after it are never added.
				addURL(new URL("sbprotocol:/" + url));
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load the specified class.
	 * 
	 * @param name
	 *          The class name to load.
	 * 
	 * @throws ClassNotFoundException
	 *          If neither this loader nor the parent can find the class.
	 */
	@Override
	public synchronized Class<?> loadClass(String name) throws ClassNotFoundException {
		// Only the one-argument loadClass is overridden; a class found here is not resolved.
		Class<?> loadedClass = null;

		// Check if the class is already loaded.
		loadedClass = findLoadedClass(name);
		if (null == loadedClass) {
			try {
				// Try to find the class in the URL list.
				loadedClass = findClass(name);

			} catch (ClassNotFoundException cnf) {
				// Delegate to the parent class loader.
				ClassLoader parent = getParent();
				// With no parent, the system loader is asked; a ClassNotFoundException from it
				// goes to the caller.
				if (null == parent) {
					loadedClass = getSystemClassLoader().loadClass(name);
				} else {
					loadedClass = parent.loadClass(name);
				}
			}
		}

		return loadedClass;
	}
}
