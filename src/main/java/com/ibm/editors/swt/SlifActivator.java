package com.ibm.editors.swt;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin Activator class. This Activator is put into action when the plugin it 
 * belongs to is brought in to action. It looks up the string resources of the
 * plugin in a fixed resource bundle.
 * You may also be interested in:
 *	
 *			<li>com.ibm.editors.swt.BidiFunctions</li>
 *			<li>com.ibm.editors.swt.SmartLogicalInputField</li>
 */
public class SlifActivator extends Plugin 
{
	/**
	 * Shared instance, assigned by every constructor call and cleared in stop.
	 */
	private static SlifActivator plugin;
	
	private ResourceBundle resourceBundle;

	/**
	 * Creates the plugin instance and loads its resource bundle
	 */
	public SlifActivator() 
	{
		super();
		plugin = this;

		try 
		{
		    // the resource bundle is optional; without it keys are returned unchanged
			resourceBundle = 
				ResourceBundle.getBundle("com.ibm.etools.wdz.common.bidi.CommonBidiResources");
		} 
		catch (MissingResourceException x) 
		{
			// A null bundle makes getResourceString return each key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * Starts the Activator
	 * 
	 * @param context
	 *            <code>BundleContext</code>
	 * @exception <code>Exception</code>
	 */
	public void start(BundleContext context) throws Exception 
	{
		super.start(context);
	}

	/**
	 * Stops this plugin
	 * 
	 * @param context
	 *            <code>BundleContext</code>
	 * @exception <code>Exception</code>
	 */
	public void stop(BundleContext context) throws Exception 
	{
		// After stop, the next getDefault call builds a fresh instance.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared plugin instance.
	 * 
	 * @return com.ibm.editors.swt ->SlifActivator
	 * 
	 */
	public static SlifActivator getDefault() 
	{
		if (plugin == null) 
		{
			// The constructor stores itself in plugin, so the new object is returned below; that
			// instance has not gone through start.
			new SlifActivator();
		}
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle
	 * 
	 * @param key <code>String</code>
	 * @return the resource <code>String</code>, or the key if none is found
	 */
	public static String getResourceString(String key) 
	{
		ResourceBundle resourceBundle = SlifActivator.getDefault()
				.getResourceBundle();
		try 
		{
			// A key missing from the bundle also comes back as the key itself.
			return (resourceBundle != null) ? resourceBundle.getString(key) : key;
		} 
		catch (MissingResourceException e) 
		{
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 * 
	 * @return ResourceBundle
	 */
	public ResourceBundle getResourceBundle() 
	{
		return resourceBundle;
	}
}
