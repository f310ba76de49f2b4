/*
 * Keeps a project of folders, config spaces and models as a tree of RemoteEntry elements and
 * mirrors that tree onto a local directory as empty directories and files. The mirror is rebuilt
 * from the whole element list by checkAndCreateResourceMapping, which runs after each finished
 * change and after every model creation or import. Rename, move and delete first add the affected
 * local paths to m_DelFiles and remove them again in a finally block. While a path is marked, any
 * mapping pass skips recreating it and deletes it instead. Models are created and imported through
 * the plugin's model manager at pvrm URLs built by calcNewModelPath from the core URL, the chain
 * of entry IDs and the revision.
 */
package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.operation.Operations;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.object.FileSystem;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class RemoteProject extends PVModel {
    
    
    /**
     * Supplies only the host and port of every model URL built by calcNewModelPath, so it must be
     * set before models are created or imported.
     */
    private URL m_CoreUrl = null;
    private Object m_ProjectObject = null;
    
    /**
     * Root of the local mirror; while null, mapping passes do nothing and mapped names are
     * relative paths.
     */
    private File m_ResMapDir = null;
    /**
     * Paths that mapping passes must not recreate and must delete; filled and emptied around
     * rename, move and delete.
     */
    private final Vector<File> m_DelFiles = new Vector<File>();
    
    /**
     * When non-null, appended as a "#" fragment to new model URLs.
     */
    private String m_Revision = null;
    
    
    /**
     * Used only for getRevisionType; the XML constructor may replace this shared instance.
     */
    RemoteProjectManager m_ProjectManager = RemoteProjectManager
            .getInstance();
    
    public RemoteProject() {
        this(new ID());
    }

    /**
     * Exceptions from initialization are logged, not thrown, so a failed construction still yields
     * an object.
     */
    public RemoteProject(IPVModel project) {
        super(project);
        try {
            initialize();
            finish();
        } catch (ModelException err) {
            Logger.log(err);
        }
    }
    
    /**
     * Starts an empty project with the given ID, version "1.5" and type "ps:project".
     */
    public RemoteProject(ID id) {
        super();
        try {
            initialize();
            setID(id);
            setVersion("1.5");
            setType("ps:project");
            finish();
        } catch (ModelException err) {
            Logger.log(err);
        }
    }
    
    /**
     * Builds the project from an XML node; a null manager keeps the default instance.
     */
    public RemoteProject(RemoteProjectManager man, ICoreManager core, Node node) {
        super();
        try {
            if (man != null)
                m_ProjectManager = man;
            initialize();
            fromXML(node);
            setManager(ConsulCorePlugin.getDefault().getModelManager());
            setCoreManager(core);
            finish();
        } catch (ModelException err) {
            Logger.log(err);
        }
    }

    public ModelFactory getFactory() {
        return RemoteProjectFactory.getInstance();
    }
    
    public URL getCoreUrl() {
        return this.m_CoreUrl;
    }
    
    public void setCoreUrl(URL url) {
        this.m_CoreUrl = url;
    }
    
    public String getRevision() {
        return m_Revision;
    }
    
    public void setRevision(String rev) {
        m_Revision = rev;
    }
    
    /**
     * Builds the mirror at once so local files exist before the next model change; IO errors are
     * logged and the directory stays set.
     */
    public void setLocalProjectDir(File dir) {
        m_ResMapDir = dir;
        try {
            checkAndCreateResourceMapping();
        } catch (IOException err) {
            Logger.log(err);
        }
    }
    
    @Override
    public String getName() {
        return super.getName();
    }

    public RemoteEntry getRootEntry() {
        return getEntry(getElementsRootID());
    }
    
    public RemoteEntry getEntry(ID id) {
        return (RemoteEntry) super.getElementWithID(id);
    }
    
    /**
     * The mirror is refreshed before super notifies listeners, so listeners already find the local
     * files in place.
     */
    @Override
    protected void fireFinishedChanging() {
        try {
            checkAndCreateResourceMapping();
        } catch (IOException e) {
            Logger.log(e);
        }
        super.fireFinishedChanging();
    }
    
    protected void checkAndCreateResourceMapping() throws IOException {
        
        // Without a local directory there is nothing to mirror.
        if (m_ResMapDir == null) return;
        
        // mkdir creates only the last level, so the parent of the local directory has to exist.
        if (!m_ResMapDir.exists()) m_ResMapDir.mkdir();
        
        // Every element is visited on every pass; elements that are neither directories, config
        // spaces nor models get no local resource.
        Iterator<IPVElement> idx = getElementList().iterator();
        while (idx.hasNext()) {
            RemoteEntry e = (RemoteEntry) idx.next();
            
            if (e.isDirectory()) {
                mapDirectory(e);
            }
            else if (e.isConfigSpace() || e.isModel()) {
                mapFile(e);
            }
        }
        // Runs after mapping so marked paths are removed even if they existed before this pass.
        deleteMarkedFiles();
    }
    
    /**
     * Deletes in insertion order; File.delete fails silently on non-empty directories, which is
     * why container lists put children before their container.
     */
    private void deleteMarkedFiles() {
        Iterator<File> idx = m_DelFiles.iterator();
        while (idx.hasNext()) {
            File f = idx.next();
            if (f.exists()) f.delete();
        }
    }
    
    private void mapFile(RemoteEntry e) throws IOException {
        String name = buildMappingFileName(e);
        File f = new File(m_ResMapDir, name);
        
        // A marked path is neither created nor emptied, so deleteMarkedFiles can remove it.
        if (!m_DelFiles.contains(f)) {
            if (!f.exists()) {
                File p = f.getParentFile();
                if (!p.exists()) p.mkdirs();
                
                f.createNewFile();
            } else {
                FileSystem.delete(f);
                f.createNewFile();
            }
        }
    }
    
    private void mapDirectory(RemoteEntry e) {
        String name = buildMappingFileName(e);
        File f = new File(m_ResMapDir, name);
        
        if (!m_DelFiles.contains(f)) {
            // An existing directory is left alone; only a plain file at the same path is replaced
            // by a directory.
            if (!f.exists()) {
                f.mkdirs();
            } else if (f.isFile()) {
                f.delete();
                f.mkdirs();
            }
        }        
    }
    
    /**
     * With no local directory the parent is null and the result is just the relative name.
     */
    public String getMappedResourceName(RemoteEntry e) {
        return new File(m_ResMapDir, buildMappingFileName(e)).toString();
    }
    
    public String getMappedResourceRelativeName(RemoteEntry e) {
        return buildMappingFileName(e);
    }
    
    /**
     * Names may use "/" on any platform; the backslash in the replacement makes the platform
     * separator literal, so a Windows "\" survives replaceAll. Returns the first entry with the
     * same relative name, or null.
     */
    public RemoteEntry getEntryForMappedResourceRelativeName(String name) {
        name = name.replaceAll("/","\\"+File.separator);
        RemoteEntry re = null;
        Iterator<IPVElement> idx = getElementList().iterator();
        while (re == null && idx.hasNext()) {
            RemoteEntry e = (RemoteEntry) idx.next();
            
            String mappedName = getMappedResourceRelativeName(e);
            if (mappedName.equals(name)) re = e;
        }
        
        return re;
    }
    
    /**
     * Takes the full path as produced by getMappedResourceName. Both checks run for each entry,
     * and the loop ends at the first match; null when none matches.
     */
    public RemoteEntry getEntryForMappedResourceName(String name) {
        
        RemoteEntry re = null;
        Iterator<IPVElement> idx = getElementList().iterator();
        
        while (re == null && idx.hasNext()) {
            RemoteEntry e = (RemoteEntry) idx.next();
            String mappedName = getMappedResourceName(e);
            
            // a config space also matches by its containing directory
            if(e.isConfigSpace()){
                File confSpaceDirectory = new File(mappedName);
                
                if(confSpaceDirectory.getParent().equals(name)){
                    re = e;
                }
            }
            if (mappedName.equals(name)) re = e;
        }
        
        return re;
    }
    
    /**
     * Builds the path from the entry up to, but excluding, the root. Example: model file "m.xfm"
     * in folder "A" under the root gives "m.xfm", then "A/m.xfm"; a config space "CS" under the
     * root gives "CS/configspace.xml", so each config space is a directory holding one file.
     */
    private String buildMappingFileName(RemoteEntry e) {
        StringBuffer buf = new StringBuffer();
        
        if (e.isModel()) {
            buf.insert(0, e.getFilename() );
            e = e.getParent();
        }
        else if (e.isConfigSpace()) {
            buf.insert(0, "configspace.xml");
        }
        
        // The root is compared by reference, and getRootEntry is looked up again on each step.
        while (e != null && e != getRootEntry()) {
            if (buf.length() > 0) buf.insert(0, File.separator);
            buf.insert(0, e.getVName());
            e = e.getParent();
        }
        
        return buf.toString();
    }
        
    public Object getProjectObject() {
        return m_ProjectObject;
    }
    
    /**
     * After storing the object, sync is called with an empty vector.
     */
    public void setProjectObject(Object projectObject) {
        this.m_ProjectObject = projectObject;
        sync(new Vector<>());
    }
    
    public RemoteEntry createFolder(String name, RemoteEntry parent ) throws CoreException {
        return createFolderOrConfigSpace(name,"psprj:dir", parent);
    }
    
    public RemoteEntry createConfigSpace(String name, RemoteEntry parent) throws CoreException {
        return createFolderOrConfigSpace(name,"psprj:configspace", parent);
    }

    /**
     * A null parent means the root. The parent must belong to this project or a CoreException is
     * thrown. The new element is fetched again by ID after perform, so the caller gets the entry
     * as it exists in the model.
     */
    protected RemoteEntry createFolderOrConfigSpace(String name, String type,
        RemoteEntry parent) throws CoreException {

        RemoteEntry re = null;

        if (parent == null) {
            parent = getRootEntry();
        }

        if (parent.getProject() == this) {
            ModelOperation op = new ModelOperation(this);
            Element elem = createFolderOrConfigSpace(op, name, type, parent);

            op.perform();

            re = getEntry(elem.getID());
        } else {
            throw CoreManager.makeCoreException(0, Messages.RemoteProject_1);
        }

        return re;
    }
    
    /**
     * Only records the addition in the operation; nothing changes in the model until the caller
     * performs it, which lets moveToOtherProject build a whole subtree in one operation.
     */
    private RemoteEntry createFolderOrConfigSpace(ModelOperation operation,
        String name, String type, RemoteEntry parent) throws CoreException {

        VName vname = new VName();
        vname.setContent(name);
        vname.setMimeType("text/plain");
        vname.setEncoding("utf-8");

        RemoteEntry entry = new RemoteEntry();
        entry.setKlass("ps:component");
        entry.setType(type);
        entry.addVName(vname);
        operation.addElement(entry, parent, "ps:children");
        
        return entry;
    }
    
    /**
     * The model URL is computed before a null parent is replaced by the root, so a null parent
     * gives the project-level path. After the mirror is refreshed, the parent's children are
     * searched for the first model with the same type and name; null if none matches.
     */
    public RemoteEntry createModel(String name, String type, RemoteEntry parent) throws CoreException, IOException {
        IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
        
        URL url = calcNewModelPath(parent); 
        mman.createModel(url, name, type);
        checkAndCreateResourceMapping();
        
        if (parent == null) parent = getRootEntry();
        RemoteEntry res = null; 
        Iterator<IPVElement> idx = parent.getChildren().iterator();
        while (res == null && idx.hasNext()) {
            RemoteEntry r = (RemoteEntry) idx.next();
            if (!r.isModel()) continue;
            
            if (r.getModelType().equals(type) &&
                    r.getVName().equals(name)) res = r;
        }
        
        return res;
    }

    /**
     * The entry must belong to this project. Local paths under the old name are marked while the
     * rename is performed, so a mapping pass in between removes them instead of leaving stale
     * files. The marks are cleared even on failure, and the entry is looked up again by its
     * unchanged ID.
     */
    public RemoteEntry rename(RemoteEntry entry, String name) throws CoreException {
        
        RemoteEntry res = null;
        
        if (entry == null || entry.getProject() != this) {
            throw CoreManager.makeCoreException(0, Messages.RemoteProject_0);
        }        

        ID id = entry.getID();
        
        List<File> ffiles;
        List<File> delfiles = new ArrayList<File>();        
        
        if (entry.isModel()) {
            File mfile = getModelFile(entry);
            delfiles.add(mfile);
        } else {
            ffiles  = getContainerFileList(entry);
            delfiles.addAll(ffiles);
         }
        m_DelFiles.addAll(delfiles);
        try {
            ModelOperation operation = new ModelOperation(this);
            RemoteEntry change = (RemoteEntry) operation.changeElement(entry);
            Operations.setVName(change, name);
            operation.perform();

        } finally {
            m_DelFiles.removeAll(delfiles);
        }
        res = getEntry(id);
        
        return res;
    }
    
    
    /**
     * Moves the entry to the root of the given project.
     */
    public RemoteEntry move(RemoteEntry entry, RemoteProject project) throws CoreException, IOException {
        RemoteEntry parent = project.getRootEntry();
        return move(entry, parent);
    }
    
    /**
     * Returns null without changes when the entry already sits under the target parent. Within one
     * project the old local paths are marked and the element is relinked. Across projects the ID
     * may change, so the result is looked up in the target project with the ID that
     * moveToOtherProject returns.
     */
    public RemoteEntry move(RemoteEntry entry, RemoteEntry parent) throws CoreException, IOException {
        RemoteEntry res = null;
        
        if (parent == null) parent = getRootEntry();
        
        if (entry == null || entry.getProject() != this) {
            throw CoreManager.makeCoreException(0, Messages.RemoteProject_0);
        }        
        
        if (parent.equals(entry.getParent())) return res;
        
        ID eid = entry.getID();
        
        if (entry.getProject().equals(parent.getProject())) {
            
            List<File> ffiles;
            List<File> delfiles = new ArrayList<File>();        
            
            if (entry.isModel()) {
                File mfile = getModelFile(entry);
                delfiles.add(mfile);
            } else {
                ffiles  = getContainerFileList(entry);
                delfiles.addAll(ffiles);
             }
            m_DelFiles.addAll(delfiles);
            try {
                moveInSameProject(entry, parent);
            } finally {
                m_DelFiles.removeAll(delfiles);
            }
        } else {
            eid = moveToOtherProject(entry, parent);
        }
        res = parent.getProject().getEntry(eid);
        
        return res;
    }

    /**
     * Both directions of the parent link are changed in one operation, which keeps the parent's
     * children and the child's parents consistent. The child relation uses the entry's variation
     * type, and the parent relation always uses "ps:parent".
     */
    private void moveInSameProject(RemoteEntry entry, RemoteEntry parent) throws CoreException {
        
        ModelOperation operation = new ModelOperation(this);
        RemoteEntry child = (RemoteEntry) operation.changeElement(entry);
        RemoteEntry curparent = (RemoteEntry) operation.changeElement(entry.getParent());
        RemoteEntry newparent = (RemoteEntry) operation.changeElement(parent);
        
        Operations.remRelationTarget(curparent, "ps:children", entry.getVariationType(), child);
        Operations.remRelationTarget(child, "ps:parents", "ps:parent", curparent);
        Operations.addRelationTarget(child, "ps:parents", "ps:parent", newparent);
        Operations.addRelationTarget(newparent, "ps:children", entry.getVariationType(), child);
        
        operation.perform();
    }
    
    /**
     * Example: folder F (ID f) holding model M (ID m) is moved under P in another project. The
     * folder copy maps f to f2; models are exported and their old parents recorded ({m: f}) before
     * F is deleted, because the source entries are gone afterwards. M is then imported under f2
     * and f2 is returned. A model moved by itself has an empty mapping and keeps its ID.
     */
    private ID moveToOtherProject(RemoteEntry entry, RemoteEntry parent) throws CoreException, IOException {
        ID eid = entry.getID();
        
        RemoteProject project = parent.getProject();
        
        ModelOperation operation = new ModelOperation(project);
        
        Map<ID, ID> entryMapping = createMovedStructure(operation, entry, parent);
        // A model moved directly is found under its old parent ID, so that ID is mapped to the target
        // parent.
        entryMapping.put(entry.getParentID(),parent.getID());
        operation.perform();
        
        // Exported before the source is deleted, since deleting a model removes it from the model
        // manager.
        Map<ID, IPVModel> modelMapping = exportMovedModels(entry);
        Map<ID, ID> modelParents = new HashMap<ID, ID>();
        for (ID mid : modelMapping.keySet()) {
            modelParents.put(mid, getEntry(mid).getParentID());
        }
        
        if (entry.isModel()) deleteModel(entry);
        else deleteFolderOrConfigSpace(entry);
        
        for (ID mid : modelMapping.keySet()) {
            IPVModel model = modelMapping.get(mid);
            ID newpid = entryMapping.get(modelParents.get(mid));
            // Models whose export gave null or whose old parent has no copy are skipped and not
            // re-imported.
            if (model == null || newpid == null) continue;
            
            RemoteEntry newparent = project.getEntry(newpid);
            if (newparent != null) project.importModel(model, newparent);
        }
        
        eid = entryMapping.containsKey(eid) ? entryMapping.get(eid) : eid; 
        return eid;
    }
    
    /**
     * Recreates folders and config spaces under the target parent and returns a map from old to
     * new IDs for the whole subtree. Models are not copied here. Elements that are neither folder
     * nor config space stop the recursion, so their children are not copied.
     */
    private Map<ID, ID> createMovedStructure(ModelOperation operation, RemoteEntry entry, RemoteEntry parent) throws CoreException {
        
        Map<ID, ID> mapping = new HashMap<ID, ID>();
        if (entry.isModel()) return mapping;
        
        RemoteEntry newentry = null;
        if (entry.isDirectory()) {
            newentry = parent.getProject().createFolderOrConfigSpace(operation, entry.getVName(), "psprj:dir", parent);
            mapping.put(entry.getID(), newentry.getID());
        }
        else if (entry.isConfigSpace()) {
            newentry = parent.getProject().createFolderOrConfigSpace(operation, entry.getVName(), "psprj:configspace", parent);
            mapping.put(entry.getID(), newentry.getID());
        }
        if (newentry == null) return mapping;
        
        for (IPVElement child : entry.getChildren()) {
            mapping.putAll(createMovedStructure(operation, (RemoteEntry) child, newentry));
        }
        
        return mapping;
    }

    /**
     * Keyed by the ID of each model entry.
     */
    private Map<ID, IPVModel> exportMovedModels(RemoteEntry entry) throws CoreException {
        
        Map<ID, IPVModel> mapping = new HashMap<ID, IPVModel>();
        if (!entry.isModel()) {
            for (IPVElement child : entry.getChildren())
                mapping.putAll(exportMovedModels((RemoteEntry) child));
            return mapping;
        }
        
        IModelManager mmanager = ConsulCorePlugin.getDefault().getModelManager();
        IPVModel model = mmanager.exportModel(entry.getModelUrl());
        
        mapping.put(entry.getID(), model);
        
        return mapping;
    }
    
    /**
     * Lists children first and then the container, so deleteMarkedFiles empties a directory before
     * deleting it. A config space also adds its own directory after its configspace.xml.
     */
    private List<File> getContainerFileList(RemoteEntry entry) throws CoreException {
        List<File> ffiles;
        File f;
        List<File> delfiles = new ArrayList<File>();

        List<IPVElement> childs = entry.getChildren();

        for (Iterator<IPVElement> it = childs.iterator(); it.hasNext();) {
            RemoteEntry child = (RemoteEntry) it.next();
            if (child.isModel()) {
                File mfile = getModelFile(child);
                delfiles.add(mfile);
            } else {
                ffiles = getContainerFileList(child);
                delfiles.addAll(ffiles);
            }
        }

        String resourceName = getMappedResourceName(entry);
        f = new File(resourceName);
        delfiles.add(f);

        if (entry.isConfigSpace()) {
            File d = f.getParentFile();
            delfiles.add(d);
        }
        
        return delfiles;
    }
    
    private File getModelFile(RemoteEntry entry) throws CoreException {
        
        String resourceName = getMappedResourceName(entry);
        File f = new File(resourceName);

        return f;
    }

    /**
     * The entry must belong to this project.
     */
    public void delete(RemoteEntry entry) throws CoreException, IOException {
        if (entry == null || entry.getProject() != this) {
            throw CoreManager.makeCoreException(0, Messages.RemoteProject_0);
        }        
        if (entry.isModel()) deleteModel(entry);
        else deleteFolderOrConfigSpace(entry);
    }
    
    /**
     * Works depth first: children are deleted one by one, each with its own operation or model
     * manager call, before this entry's local paths are marked and the element itself is removed.
     */
    private void deleteFolderOrConfigSpace(RemoteEntry entry) throws CoreException {

        List<IPVElement> childs = entry.getChildren();

        for (Iterator<IPVElement> it = childs.iterator(); it.hasNext();) {
            RemoteEntry child = (RemoteEntry) it.next();
            if (child.isModel()) {
                deleteModel(child);
            } else {
                deleteFolderOrConfigSpace(child);
            }
        }

        String resourceName = getMappedResourceName(entry);
        File f = new File(resourceName);
        File d = null;
        m_DelFiles.add(f);
        if (entry.isConfigSpace()) {
            d = f.getParentFile();
            m_DelFiles.add(d);
        }
        try {
            ModelOperation op = new ModelOperation(this);
            op.removeElement(entry, true, true);
            op.perform();
        } finally {
            m_DelFiles.remove(f);
            if (d != null)
                m_DelFiles.remove(d);
        }
    }
    
    /**
     * Only the model manager deletes the model here; the mapped file stays marked during that call
     * so a mapping pass removes it.
     */
    private void deleteModel(RemoteEntry entry) throws CoreException {
        String resourceName = getMappedResourceName(entry);
        File f = new File(resourceName);
        m_DelFiles.add(f);

        try {
            URL url = entry.getModelUrl();
            IModelManager mman = ConsulCorePlugin.getDefault()
                .getModelManager();
            mman.deleteModel(url);
        } finally {
            m_DelFiles.remove(f);
        }
    }
    
    /**
     * The target path is computed before a null parent becomes the root. The new entry is found
     * among the parent's children by the model's own ID, so the import is expected to keep that
     * ID; null if no child matches.
     */
    public RemoteEntry importModel(IPVModel model, RemoteEntry parent) throws CoreException, IOException {
        IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
        
        URL url = calcNewModelPath(parent); 
        mman.importModel(model, url, null);
        checkAndCreateResourceMapping();
        
        if (parent == null) parent = getRootEntry();
        RemoteEntry res = null; 
        Iterator<IPVElement> idx = parent.getChildren().iterator();
        while (res == null && idx.hasNext()) {
            RemoteEntry r = (RemoteEntry) idx.next();
            if (r.getID().equals(model.getID())) res = r;
        }
        
        return res;
    }
    
    public RemoteEntry importModel(URL url, RemoteEntry parent) throws CoreException, IOException {
        IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
        
        URL desturl = calcNewModelPath(parent);
        
        // Reads the source model's info before importing, since its ID is needed to find the new
        // entry afterwards.
        ModelInfo mi = mman.getModelInfos(new URL[] {url}, false)[0];
        mman.importModel(url, desturl, null);
        checkAndCreateResourceMapping();
        
        if (parent == null) parent = getRootEntry();
        RemoteEntry res = null; 
        Iterator<IPVElement> idx = parent.getChildren().iterator();
        while (res == null && idx.hasNext()) {
            RemoteEntry r = (RemoteEntry) idx.next();
            if (r.getID().equals(mi.getID())) res = r;
        }
        
        return res;
    }
    
    /**
     * Prepends each entry ID while walking up to the elements root, then the project ID. Example:
     * project P, folder a under the root and b under a give "/b", "/a/b", "/P/a/b"; with revision
     * "7" this becomes "/P/a/b#7". On a malformed URL the error is logged and null is returned.
     */
    private URL calcNewModelPath(RemoteEntry re) {
        URL res = null;
        
        StringBuffer path = new StringBuffer();
        while (re != null && !re.getID().equals(getElementsRootID())) {
            path.insert(0, re.getID().toString());
            path.insert(0, "/");
            re = (RemoteEntry) getElementWithID(re.getParentID());
        }
        
        path.insert(0, getID().toString());
        path.insert(0, "/");
        
        try {
            if (getRevision() != null) {
                path.append("#").append(getRevision());
            }
            res = new URL("pvrm", m_CoreUrl.getHost(), m_CoreUrl.getPort(), path.toString(), new RemoteModelURLHandler());
        } catch (MalformedURLException err) {
            Logger.log(err);
        }
        
        return res;
    }

    /**
     * Returns an empty string when the manager throws.
     */
    public String getRevisionType() {
        String result = "";
        
        try {
            result = m_ProjectManager.getRevisionType(this);
        } catch (CoreException e) {
        }

        return result;
    }
}
