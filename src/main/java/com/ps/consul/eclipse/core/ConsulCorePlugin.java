/*
 * Eclipse plugin that hands out lazily created managers and keeps a registry of known core
 * servers, each addressed by a key made from a URL's host and port. Each manager getter builds its
 * instance on first call under its own lock object and returns the same instance afterwards.
 * Server descriptions and core managers share the monitor of m_CoreManagers, so registering,
 * removing and resolving a server see one consistent state. stop disposes the managers that exist,
 * disconnects every cached core manager and only then stops the plugin itself.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.EvaluationManager;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.internal.ThreadContext;
import com.ps.consul.eclipse.core.internal.TransformManager;
import com.ps.consul.eclipse.core.internal.VDMModelManager;
import com.ps.consul.eclipse.core.remote.RemoteProjectManager;
import com.ps.object.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class ConsulCorePlugin extends AbstractUIPlugin {
    
    /**
     * Extension point name that collectEvaluationManagers looks up to find a contributed
     * evaluation manager.
     */
    private static final String EXTPOINT_EVALUATION_MANAGER = "EvaluationManager"; //$NON-NLS-1$
    
	//The shared instance.
	private static ConsulCorePlugin m_Plugin = null;
	
	//Resource bundle.
	private ResourceBundle m_ResourceBundle;
	
	/**
	 * Core managers keyed by calcCoreKey; its monitor also guards m_KnownCores, so both maps
	 * change together.
	 */
	private final HashMap<String, ICoreManager> m_CoreManagers = new HashMap<String, ICoreManager>();
	private ModelManager         m_ModelManager = null;
	/**
	 * Each lock object guards the lazily created manager declared just above it.
	 */
	private Object                  m_ModelManagerLock = new Object();
	private VDMModelManager         m_VDMManager = null;
	private Object                  m_VDMModelManagerLock = new Object();
	private IEvaluationManager                  m_EvalManager = null;
	private Object                  m_EvalManagerLock = new Object();
	private RemoteProjectManager    m_RemoteProjectManager = null;
	private Object                  m_RemoteProjectManagerLock = new Object();
	private TransformManager        m_TransformManager = null;
	private Object					m_TransformManagerLock = new Object();
	/**
	 * Created on first call to getDefaultSettings, without a lock, or replaced through
	 * setDefaultSettings.
	 */
	private CoreDefaults            m_CoreDefaults = null;
	
	/**
	 * Server descriptions keyed like m_CoreManagers, so a description and its manager share one
	 * key.
	 */
	private final HashMap<String, CoreServerDesc> m_KnownCores = new HashMap<String, CoreServerDesc>(); 
	
    public static final String CONSUL_NATURE = "com.ps.consul.eclipse.core.ConsulNature"; //$NON-NLS-1$
    public static final String REMOTE_CONSUL_NATURE = "com.ps.consul.eclipse.core.RemoteConsulNature"; //$NON-NLS-1$
    
    /**
     * Virtual no connection to a core server. Useful for creating projects locally
     */
    public static final URL LOCAL_SERVER_URL = makeLocalUrl();
    
    private static final String EXTPOINT_SERVER_PLUGIN_DIRS = "ServerPluginDirectories"; //$NON-NLS-1$
    
    /**
     * With the file protocol calcCoreKey ignores the host, and with no port given getPort returns
     * -1, so this URL's key is "-1". If construction fails, the error is logged and null is
     * returned.
     */
    private static URL makeLocalUrl() {
        try {
            return new URL( "file:///file" );
        } catch ( MalformedURLException e ) {
            Logger.log( e );
        }
        return null;
    }

	/**
	 * The constructor.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public ConsulCorePlugin() {
		super();
		// A missing bundle is not fatal: the field stays null and getResourceString then returns
		// the key itself.
		try {
			m_ResourceBundle = ResourceBundle.getBundle("com.ps.consul.eclipse.core.ConsulCorePluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			m_ResourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static ConsulCorePlugin getDefault() {
	    // When the static instance is null, the instance comes from ThreadContext.getCore instead.
	    ConsulCorePlugin def = m_Plugin;
	    if ( def == null ) {
	    	def = ThreadContext.getCore();
	    }
		return def; 
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	static public String getResourceString(String key) {
		// Returns the key unchanged when there is no bundle or the key is missing from it.
		ResourceBundle bundle = getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return m_ResourceBundle;
	}
        
    public CoreDefaults getDefaultSettings() {
    	// Lazy creation without synchronization, unlike the manager getters.
    	if ( m_CoreDefaults == null ) {
    		m_CoreDefaults = new CoreDefaults();
    	}
        return m_CoreDefaults;
    }

    public void setDefaultSettings( CoreDefaults defs ) {
    	m_CoreDefaults = defs;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start( BundleContext context ) throws Exception {
        super.start( context );
        collectAdditionalServerPluginDirs();
    }

    private void collectAdditionalServerPluginDirs() {
    }
    
	/**
	 * This method is called when the plug-in is stopped
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		//dispose the managers and disconnect all core managers
	    synchronized ( m_EvalManagerLock ) {
	        // Only the EvaluationManager implementation is disposed; a contributed
	        // IEvaluationManager of another type is left alone.
	        if ( m_EvalManager != null && m_EvalManager instanceof EvaluationManager ) {
	            ((EvaluationManager)m_EvalManager).dispose();
	        }
	    }
	    synchronized ( m_TransformManagerLock ) {
	        if ( m_TransformManager != null ) {
	            m_TransformManager.dispose();
	        }
	    }
	    synchronized ( m_ModelManagerLock ) {
	        if ( m_ModelManager != null ) {
	            m_ModelManager.dispose();
	        }
	    }
	    synchronized ( m_RemoteProjectManagerLock ) {
	        if ( m_RemoteProjectManager != null ) {
	            m_RemoteProjectManager.dispose();
	        }
	    }
	    // Disconnects each cached core manager under the map lock; the entries stay in the map.
	    synchronized ( m_CoreManagers ) {
	    	for ( Iterator< ICoreManager > idx = m_CoreManagers.values().iterator(); idx.hasNext(); ) {
	    		ICoreManager cman = idx.next();
	    		if ( cman != null ) {
	    			cman.disconnect();
	    		}
	    	}
	    }
		// The plugin itself is stopped only after all managers are released.
		super.stop(context);
	}
	
	private String calcCoreKey( URL url ) {
		StringBuffer sbuf = new StringBuffer();		
		if ( !url.getProtocol().equals( "file" ) ) { //$NON-NLS-1$
			sbuf.append( url.getHost() );
		}
		sbuf.append( url.getPort() );
		return sbuf.toString();
	}
	
	/**
	 * Adds a core server description
	 * @param desc
	 */
	public void addKnownCore( CoreServerDesc desc ) {
		// A description whose key is already present replaces the earlier one.
		synchronized ( m_CoreManagers ) {
			m_KnownCores.put( calcCoreKey( desc.getURL() ), desc );
		}
	}
	
	/**
	 * Removes a core server description
	 * @param desc
	 */
	public void remKnownCore( CoreServerDesc desc ) throws CoreException {
		// Refuses removal while a connected manager exists for the key. Otherwise it drops both
		// the manager and the description, so the next getCoreManager call builds a fresh manager.
		String key = calcCoreKey( desc.getURL() );
		synchronized ( m_CoreManagers ) {
			ICoreManager man = m_CoreManagers.get( key );
			if (man != null && man.isConnected()) {
				throw CoreManager.makeCoreException( 0,
						MessageFormat.format(
								Messages.ConsulCorePlugin_8,
								desc.getName() ) );
			}
			m_CoreManagers.remove( key );
			m_KnownCores.remove( key );
		}
	}
	
	/**
	 * Returns the collection of all known core server descriptions
	 * @return
	 */
	public Collection< CoreServerDesc > getKnownCores() {
		synchronized ( m_CoreManagers ) {
			// Returns a copy made under the lock, so callers can iterate without holding it.
			return new Vector< CoreServerDesc >( m_KnownCores.values() );
		}
	}
	
	/**
	 * Returns the core server description for the respective url or 
	 * <code>null</code> if unknown
	 * @param url
	 * @return
	 */
	public CoreServerDesc getCoreDescription( URL url ) {
		synchronized ( m_CoreManagers ) {
			return m_KnownCores.get( calcCoreKey( url ) );
		}
	}
	
	/**
	 * Returns the core manager for the core server with the specified URL
	 * @param url
	 * @return
	 * @throws CoreException in case no core manager could be created for the URL
	 */
	public ICoreManager getCoreManager( URL url ) throws CoreException {
		ICoreManager man = null;
		boolean ensureLocalCoreRunning = false;
		synchronized ( m_CoreManagers ) {
			String key = calcCoreKey( url );
			man = m_CoreManagers.get( key );
			// Resolution order: a cached manager, then a new manager for a known description, then
			// a manager with a null URL for the local server key, then the user interaction.
			if ( man == null ) {
				CoreServerDesc desc = m_KnownCores.get( key );
				if ( desc != null ) {
					ensureLocalCoreRunning = true;
					man = new CoreManager( desc.getURL() );
				} else if ( key.equals( calcCoreKey( LOCAL_SERVER_URL ) ) ) {
				    man = new CoreManager( null );
				} else {
				    // For an unknown server a handler is asked. Only a result of 2 leads to the
				    // maps being read again, and the handler runs while the map lock is held.
				    IUserInteractionHandler handler = CoreManager.getUserInteractionHandler( "ACTION_SERVER_UNKNOWN" ); //$NON-NLS-1$
				    if ( handler != null ) {
				        int res = handler.doInteraction( null, new String[] { url.toString() } );
				        if ( res == 2 ) {
				            man = m_CoreManagers.get( key );
				            if ( man == null ) {
				                desc = m_KnownCores.get( key );
				                if ( desc != null ) {
				                    ensureLocalCoreRunning = true;
				                    man = new CoreManager( desc.getURL() );
				                } else if ( key.equals( calcCoreKey( LOCAL_SERVER_URL ) ) ) {
				                    man = new CoreManager( null );
				                } 
				            }
				        }
				    }
				}
				// If every route fails, a CoreException naming the URL is thrown and nothing is
				// cached.
				if (man == null) {
					throw CoreManager.makeCoreException( 0,
							MessageFormat.format(
									Messages.ConsulCorePlugin_9,
									url ) );
				}
				// Caches the new manager, so later calls with a URL of the same key reuse it.
				m_CoreManagers.put( key, man );
			} else if ( !url.equals( LOCAL_SERVER_URL ) ) {
				ensureLocalCoreRunning = true;
			}
		}
        return man;
    }
    
	/**
	 * Returns the core manager for LOCAL_SERVER_URL or <code>null</code> if it cannot be created.
	 * @return
	 */
	public ICoreManager getLocalCoreManager() {
		// Turns a failure into a logged error and a null result.
		try {
			return getCoreManager( LOCAL_SERVER_URL );
		} catch ( CoreException e ) {
			Logger.log( e );
		}
		return null;
	}
	
    /**
     * Returns the model manager that is responsible for handling models 
     * @return
     */
	public IModelManager getModelManager() {
		synchronized ( m_ModelManagerLock ) {
			if ( m_ModelManager == null ) {
				m_ModelManager = new ModelManager();
			}
			return m_ModelManager;
 		}
	}
    
    public IVDMManager getVDMManager() {
        synchronized ( m_VDMModelManagerLock ) {
            if ( m_VDMManager == null ) {
                m_VDMManager = new VDMModelManager();
            }
            return m_VDMManager;
        }
    }
	
    /**
     * Only the first configuration element is used. If its instance is not an IEvaluationManager,
     * the field stays null.
     */
    private void collectEvaluationManagers() {
        IConfigurationElement[] elements = ExtensionProvider
                .getElements( this, EXTPOINT_EVALUATION_MANAGER );
        if ( elements != null && elements.length > 0 ) {
            IConfigurationElement element = elements[ 0 ];
            if ( element != null ) {
                Object instance = ExtensionProvider.createInstance( element );
                if ( instance instanceof IEvaluationManager ) {
                	m_EvalManager = (IEvaluationManager) instance;
                }
            }
        }
    }

	public IEvaluationManager getEvaluationManager() {
		synchronized ( m_EvalManagerLock ) {
			if ( m_EvalManager == null ) {
				collectEvaluationManagers();
				// Falls back to the built-in EvaluationManager when no usable extension was
				// contributed.
				if ( m_EvalManager == null ) {
					m_EvalManager = new EvaluationManager();
				}
			}
			return m_EvalManager;
 		}
	}
	
	public ITransformManager getTransformManager() {
		synchronized ( m_TransformManagerLock ) {
			if ( m_TransformManager == null ) {
				m_TransformManager = new TransformManager();
			}
			return m_TransformManager;
 		}
	}
	
	public RemoteProjectManager getRemoteProjectManager() {
		synchronized ( m_RemoteProjectManagerLock ) {
			if ( m_RemoteProjectManager == null ) {
				m_RemoteProjectManager = new RemoteProjectManager();
			}
			return m_RemoteProjectManager;
 		}
	}

}
