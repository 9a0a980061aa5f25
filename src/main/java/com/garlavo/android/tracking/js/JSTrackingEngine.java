package com.garlavo.android.tracking.js;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.commonjs.module.Require;
import org.mozilla.javascript.commonjs.module.RequireBuilder;
import org.mozilla.javascript.commonjs.module.provider.ModuleSource;
import org.mozilla.javascript.commonjs.module.provider.ModuleSourceProvider;
import org.mozilla.javascript.commonjs.module.provider.SoftCachingModuleScriptProvider;

/**
 * Tracking Engine, server as the very bottom layer for the upper tracking implementations.<p/>
 * Key Class is Rhino Library: {@link Context}.
 */
public class JSTrackingEngine
{

  private static JSTrackingEngine sInstance;

  /**
   * Rhino contexts are similar in purpose to {@code java.net.URLConnection} instances, in that both are
   * used by a single thread to perform a unit of work, then discarded.
   */
  private final Context mRhino = Context.enter();

  /**
   * A scriptable object is a node in an ECMAScript object hierarchy. Every scriptable object has a
   * parent scope; a scriptable object whose parent scope is null is considered to be a top scope.
   * Comparing to the jargon of JavaScript, {@code mScope} is therefore a root node in the prototype
   * chain of a certain object.
   */
  private final ScriptableObject mScope;

  /**
   * Source Provider for JavaScript files, supported by Rhino.
   */
  private final JSModuleSourceProvider mJSModuleSourceProvider;

  /**
   * A main implementation of the CommonJS {@code require} method.
   */
  private final Require mRequire;

  private boolean mStrict;

  /**
   * Basic Constructor, meanwhile provides a native Java implementation
   * of JavaScript processor. An instance must be initialized with a type of
   * {@link JSModuleSourceProvider}.
   *
   * @param JSModuleSourceProvider Source provider for the JavaScript modules.
   */
  public JSTrackingEngine(JSModuleSourceProvider JSModuleSourceProvider)
  {
    // Optimization level -1 makes Rhino interpret scripts instead of compiling them to JVM
    // bytecode, which the Android runtime cannot load.
    mRhino.setOptimizationLevel(-1);
    mScope = mRhino.initStandardObjects();
    mJSModuleSourceProvider = JSModuleSourceProvider;
    // The soft-caching provider keeps compiled modules and hands back the validator from the last
    // load, so loadSource decides whether a cached module is reread.
    mRequire = new RequireBuilder().setSandboxed(false)
                                   .setModuleScriptProvider(new SoftCachingModuleScriptProvider(JSModuleSourceProvider))
                                   .createRequire(mRhino, mScope);
  }

  /**
   * Enable Strict Mode.
   *
   * @param strict The strict mode switcher.
   */
  public void setStrict(boolean strict)
  {
    mStrict = strict;
  }

  /**
   * @return Return whether or not the engine is currently in strict mode.
   */
  public boolean isStrict()
  {
    return mStrict;
  }

  public Context getRhino()
  {
    return mRhino;
  }


  public JSTrackingModule require(String moduleId) throws JSTrackingException
  {
    try
    {
      // Returns the module's exports wrapped. Only RhinoException is converted here; the
      // JSTrackingModule constructor throws JSTrackingException itself when the exports lack track
      // or trackMedia.
      return new JSTrackingModule(this, mRequire.call(mRhino, mScope, null, new Object[]{moduleId}));
    }
    catch (RhinoException e)
    {
      throw new JSTrackingException(e);
    }
  }

  /**
   * A provided source takes precedence over the asset with the same id. A null or blank source
   * removes the override, so the asset is used again.
   */
  public void provideModule(String moduleId, String module)
  {
    mJSModuleSourceProvider.provideModule(moduleId, module);
  }

  /**
   * A module source provider for JavaScript files based on {@link android.content.res.AssetManager}.
   */
  public static class JSModuleSourceProvider implements ModuleSourceProvider
  {
    private final AssetManager mAssetManager;
    private final Map<String, String> mSources = new HashMap<String, String>();

    public JSModuleSourceProvider(AssetManager assetManager)
    {
      super();
      mAssetManager = assetManager;
    }

    public JSModuleSourceProvider(android.content.Context context)
    {
      this(context.getApplicationContext().getAssets());
    }

    @Override
    public ModuleSource loadSource(String moduleId, Scriptable paths, Object validator)
        throws IOException, URISyntaxException
    {
      ModuleSource moduleSource;
      // Any AssetValidator means the cached script is kept and nothing is reread. A module
      // provided or removed after the first require is therefore not picked up while the cache
      // still holds it.
      if (!entityNeedsRevalidation(validator))
      {
        moduleSource = NOT_MODIFIED;
      }
      else
      {
        // "qos" becomes "qos.js", and the id with its extension is also used as the module URI.
        if (!moduleId.endsWith(".js")) moduleId += ".js"; // Auto append the file extension.
        moduleSource = new ModuleSource(loadSource(moduleId), null, new URI(moduleId), null, AssetValidator.getInstance());
      }
      return moduleSource;
    }

    @Override
    public ModuleSource loadSource(URI uri, URI baseUri, Object validator) throws IOException,
                                                                                  URISyntaxException
    {
      ModuleSource moduleSource;
      if (!entityNeedsRevalidation(validator))
      {
        moduleSource = NOT_MODIFIED;
      }
      else
      {
        // Only the URI path is used for lookup. When ".js" is appended, the URI is rebuilt from
        // that path alone.
        String moduleId = uri.getPath();
        if (!moduleId.endsWith(".js"))
        {
          moduleId += ".js"; // Auto append the file extension.
          uri = new URI(moduleId);
        }
        moduleSource = new ModuleSource(loadSource(moduleId), null, uri, baseUri, AssetValidator.getInstance());
      }

      return moduleSource;
    }

    public void provideModule(String moduleId, String moduleSource)
    {
      // Normalization must match loadSource(String) so that "/qos", "qos" and "qos.js" all map to
      // the same key "qos.js".
      if (moduleId == null) return;

      moduleId = moduleId.trim();
      if (moduleId.length() == 0) return;

      if (moduleId.startsWith("/"))
      {
        moduleId = moduleId.substring(1);
      }

      if (!moduleId.endsWith(".js")) moduleId += ".js"; // Auto append the file extension.

      if (moduleSource != null)
      {
        moduleSource = moduleSource.trim();
      }

      if (moduleSource == null || moduleSource.length() == 0)
      {
        mSources.remove(moduleId);
      }
      else
      {
        mSources.put(moduleId, moduleSource);
      }
    }

    /**
     * Keys in mSources and asset paths carry no leading slash. An override wins; otherwise a
     * missing asset makes AssetManager.open throw IOException.
     */
    private Reader loadSource(String moduleId) throws IOException
    {
      if (moduleId.startsWith("/"))
      {
        moduleId = moduleId.substring(1);
      }

      String moduleSource = mSources.get(moduleId);
      return moduleSource != null ? new StringReader(moduleSource) : new InputStreamReader(mAssetManager.open(moduleId));
    }

    private static boolean entityNeedsRevalidation(Object validator)
    {
      // Only the shared AssetValidator instance counts as current. A null or foreign validator
      // forces a reload.
      return !(validator instanceof AssetValidator);
    }

    /**
     * Marker whose single instance is attached to every ModuleSource built here.
     */
    private static class AssetValidator
    {
      private static final AssetValidator INSTANCE = new AssetValidator();

      static AssetValidator getInstance()
      {
        return INSTANCE;
      }
    }
  }
}
