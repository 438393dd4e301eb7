/*
 * JPA entity for one RESOURCE_ACCESS row, which grants a user or a group access to a Resource; its
 * key is an embedded ResourceAccessPK carrying resourceId, type and identity. Public getters and
 * setters route every read and write through an OpenJPA StateManager when one is attached, and
 * touch the fields directly when none is. The pc-prefixed members implement PersistenceCapable, so
 * the StateManager can read, write, copy and clear fields by index (0 = id, 1 = resource), build
 * object ids and track dirty, new, deleted and detached states. Java serialization hooks keep the
 * detached-state marker in step with that tracking.
 */
package com.ibm.iss.asset.coop.jpa.coopt.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.ObjectId;

@Entity
@Table(name="RESOURCE_ACCESS")
@NamedQueries({
		// Finds rows for one resource that grant access either to the user directly or to any of
		// the given groups; with id_identity "alice" and groups ("dev","ops"), a row matches when
		// it is (U, alice) or (G, dev) or (G, ops) for that resourceId.
		@NamedQuery(name="hasResourceAccess", query="SELECT r FROM ResourceAccess r WHERE r.id.resourceId = :id_resourceId AND (" +
				"( r.id.type = 'U' AND  r.id.identity = :id_identity ) OR" +
				"( r.id.type = 'G' AND  r.id.identity IN ( :groups)  ))" ),
		@NamedQuery(name="getResourceAccessByIdentity", query="SELECT r FROM ResourceAccess r WHERE r.id.type = :id_type AND  r.id.identity = :id_identity" )
})
/**
 * The persistent class for the RESOURCE_ACCESS database table.
 */
public class ResourceAccess implements Serializable, PersistenceCapable{
	public final static String COPYRIGHT = "Coop_1.0" + "\n\n" + "Licensed Materials - Property of IBM" + "\n\n\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved" + "\n\n" + "US Government Users Restricted Rights - Use, duplication or" + "\n" + "disclosure restricted by GSA ADP Schedule Contract with" + "\n" + "IBM Corp." + "\n\n";
	private static final long serialVersionUID = 1L;


	private ResourceAccessPK id;

	// Values stored in the key's type column; the named query above matches these same literals,
	// so they must stay in sync.
	public static final String TYPE_USER = "U";
	public static final String TYPE_GROUP = "G";


	private Resource resource;


	public ResourceAccess() {
	}

	@EmbeddedId
	public ResourceAccessPK getId() {
		// With no StateManager the instance is unmanaged, so the field is read as it stands.
		if (pcStateManager == null)
			return pcgetId();
		// Lets the StateManager load the field, for example lazily, before it is returned.
		pcStateManager.accessingField(pcInheritedFieldCount + 0);
		return pcgetId();
	}
	public void setId(ResourceAccessPK id) {
		if (pcStateManager == null) {
			pcsetId(id);
			return;
		}
		// Hands old and new values to the StateManager, which records the change and stores the
		// value back through pcReplaceField, so the field is not written here.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetId(), id, 0);
	}


	//many-to-one association to Resource
	@ManyToOne
	public Resource getResource() {
		if (pcStateManager == null)
			return pcgetResource();
		pcStateManager.accessingField(pcInheritedFieldCount + 1);
		return pcgetResource();
	}
	public void setResource(Resource resource) {
		if (pcStateManager == null) {
			pcsetResource(resource);
			return;
		}
		// Same protocol as setId, using field index 1.
		pcStateManager.settingObjectField(this, pcInheritedFieldCount + 1, pcgetResource(), resource, 0);
	}


	@Override
	public boolean equals(Object o) {

		if (this == o) {
			return true;
		}

		if (!(o instanceof ResourceAccess)) {
			return false;
		}

		//are id's equal
		if (id != null && id.equals(((ResourceAccess)o).id)) {
			return true;
		}

		return false;

	}

	@Override
	public int hashCode() {
		// Matches equals: instances sharing a key hash alike, and keyless ones fall back to
		// identity hashing.
		return (id == null) ? super.hashCode() :  id.hashCode();
	}









    // (auto-generated)
	private static int pcInheritedFieldCount = 0;
	// (auto-generated)
	private static String[] pcFieldNames = new String[] { "id", "resource" };
	// (auto-generated)
	private static Class[] pcFieldTypes = new Class[] {
			(ResourceAccess.resourceAccessPkClass != null ? ResourceAccess.resourceAccessPkClass
					: (ResourceAccess.resourceAccessPkClass = classForName("com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccessPK"))),
					(ResourceAccess.resourceClass != null ? ResourceAccess.resourceClass
							: (ResourceAccess.resourceClass = classForName("com.ibm.iss.asset.coop.jpa.coopt.entity.Resource"))) };
	// (auto-generated)
	private static byte[] pcFieldFlags = new byte[] { 26, 26 };
	// (auto-generated)
	private static Class pcPCSuperclass = null;
	// (auto-generated)
	protected transient StateManager pcStateManager;
	// (auto-generated)
	static Class resourceAccessPkClass;
	// (auto-generated)
	static Class resourceClass;
	// (auto-generated)
	static Class resourceAccessClass;

	// (auto-generated)
	static {
		// Runs after the static field initializers above, which Java evaluates in textual order,
		// so the name, type and flag arrays are filled before they are registered along with a
		// template instance.
		PCRegistry.register(resourceAccessClass != null ? resourceAccessClass
				: (resourceAccessClass = classForName("com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess")),
				pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "ResourceAccess", new ResourceAccess());
	}



	// (auto-generated)
	public int pcGetEnhancementContractVersion() {
		return 2;
	}

	// (auto-generated)
	static Class classForName(String name) {
		try {
			// Turns a missing class into an Error, so a failure here aborts class initialization
			// instead of returning null.
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// (auto-generated)
	protected void pcClearFields() {
		pcsetId(null);
		pcsetResource(null);
	}

	// (auto-generated)
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
		// Clears first if asked, then attaches the manager and fills the key from the ObjectId
		// passed in.
		ResourceAccess result = new ResourceAccess();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
	}

	// (auto-generated)
	public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
		ResourceAccess result = new ResourceAccess();
		if (clear)
			result.pcClearFields();
		result.pcStateManager = sm;
		return result;
	}

	// (auto-generated)
	protected static int pcGetManagedFieldCount() {
		return 2;
	}

	// (auto-generated)
	public void pcReplaceField(int fieldIndex) {
		// Indexes are absolute; subtracting the inherited count (0 here) maps 0 to id and 1 to
		// resource, and any other value throws.
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeIndex) {
		case 0:
			// Takes the value the StateManager supplies for this field and writes it straight to
			// the backing field.
			pcsetId((ResourceAccessPK) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		case 1:
			pcsetResource((Resource) pcStateManager.replaceObjectField(this, fieldIndex));
			return;
		}
		throw new IllegalArgumentException();
	}

	// (auto-generated)
	public void pcReplaceFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			pcReplaceField(fields[i]);
		}
	}

	// (auto-generated)
	public void pcProvideField(int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeIndex) {
		case 0:
			// Reports the current raw value to the StateManager without triggering accessingField.
			pcStateManager.providedObjectField(this, fieldIndex, pcgetId());
			return;
		case 1:
			pcStateManager.providedObjectField(this, fieldIndex, pcgetResource());
			return;
		}
		throw new IllegalArgumentException();
	}

	// (auto-generated)
	public void pcProvideFields(int[] fields) {
		for (int i = 0; i < fields.length; i++) {
			pcProvideField(fields[i]);
		}
	}

	// (auto-generated)
	protected void pcCopyField(ResourceAccess from, int fieldIndex) {
		// Copies raw values from another instance, using the same index mapping as pcReplaceField.
		fieldIndex -= pcInheritedFieldCount;
		if (fieldIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (fieldIndex) {
		case 0:
			pcsetId(from.pcgetId());
			return;
		case 1:
			pcsetResource(from.pcgetResource());
			return;
		}
		throw new IllegalArgumentException();
	}

	// (auto-generated)
	public void pcCopyFields(Object fromObject, int[] fields) {
		ResourceAccess f = (ResourceAccess) fromObject;
		// Copying is only allowed between instances owned by the same non-null StateManager; a
		// mismatch or an unmanaged target throws before any field is touched.
		if (f.pcStateManager != pcStateManager)
			throw new IllegalArgumentException();
		if (pcStateManager == null)
			throw new IllegalStateException();
		for (int i = 0; i < fields.length; i++) {
			pcCopyField(f, fields[i]);
		}
	}

	// (auto-generated)
	public Object pcGetGenericContext() {
		return (pcStateManager == null) ? null : pcStateManager.getGenericContext();
	}

	// (auto-generated)
	public Object pcFetchObjectId() {
		return (pcStateManager == null) ? null : pcStateManager.fetchObjectId();
	}

	// (auto-generated)
	public boolean pcIsDeleted() {
		return (pcStateManager == null) ? false : pcStateManager.isDeleted();
	}

	// (auto-generated)
	public boolean pcIsDirty() {
		if (pcStateManager == null) {
			return false;
		}
		StateManager tmp = pcStateManager;
		// Runs the library's dirty check against the manager before asking it whether the instance
		// is dirty.
		RedefinitionHelper.dirtyCheck(tmp);
		return tmp.isDirty();
	}

	// (auto-generated)
	public boolean pcIsNew() {
		return (pcStateManager == null) ? false : pcStateManager.isNew();
	}

	// (auto-generated)
	public boolean pcIsPersistent() {
		return (pcStateManager == null) ? false : pcStateManager.isPersistent();
	}

	// (auto-generated)
	public boolean pcIsTransactional() {
		return (pcStateManager == null) ? false : pcStateManager.isTransactional();
	}

	// (auto-generated)
	public boolean pcSerializing() {
		return (pcStateManager == null) ? false : pcStateManager.serializing();
	}

	// (auto-generated)
	public void pcDirty(String fieldName) {
		if (pcStateManager == null) {
			return;
		}
		pcStateManager.dirty(fieldName);
	}

	// (auto-generated)
	public StateManager pcGetStateManager() {
		return pcStateManager;
	}

	// (auto-generated)
	public Object pcGetVersion() {
		return (pcStateManager == null) ? null : pcStateManager.getVersion();
	}

	// (auto-generated)
	public synchronized void pcReplaceStateManager(StateManager sm) throws SecurityException {
		// A managed instance lets its current manager decide the replacement and keeps whatever it
		// returns; only an unmanaged one takes sm directly. The method is synchronized so two
		// callers cannot swap managers at the same time.
		if (pcStateManager != null) {
			pcStateManager = pcStateManager.replaceStateManager(sm);
			return;
		}
		pcStateManager = sm;
	}

	// (auto-generated)
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
		// Both variants throw InternalException whenever they are called.
		throw new InternalException();
	}

	// (auto-generated)
	public void pcCopyKeyFieldsToObjectId(Object oid) {
		throw new InternalException();
	}

	// (auto-generated)
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
		// The ObjectId wraps the whole ResourceAccessPK, so one stored value fills key field 0.
		ObjectId o = (ObjectId) oid;
		consumer.storeObjectField(0 + pcInheritedFieldCount, o.getId());
	}

	// (auto-generated)
	public void pcCopyKeyFieldsFromObjectId(Object oid) {
		ObjectId o = (ObjectId) oid;
		// Unwraps the composite key and casts it; an ObjectId around any other type fails with
		// ClassCastException.
		pcsetId((ResourceAccessPK) o.getId());
	}

	// (auto-generated)
	public Object pcNewObjectIdInstance(Object oid) {
		// Throws on every call, whatever oid is passed.
		throw new IllegalArgumentException(
				"The id type \"class org.apache.openjpa.util.ObjectId\" specified by persistent type \"class com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess\"   ");
	}

	// (auto-generated)
	public Object pcNewObjectIdInstance() {
		// Builds a new id from this class and the current key, which is null if no key has been
		// set.
		return new ObjectId(resourceAccessClass != null ? resourceAccessClass
				: (resourceAccessClass = classForName("com.ibm.iss.asset.coop.jpa.coopt.entity.ResourceAccess")),
				pcgetId());
	}

	// (auto-generated)
	protected ResourceAccessPK pcgetId() {
		return id;
	}

	// (auto-generated)
	protected void pcsetId(ResourceAccessPK id) {
		this.id = id;
	}

	// (auto-generated)
	protected Resource pcgetResource() {
		return resource;
	}

	// (auto-generated)
	protected void pcsetResource(Resource resource) {
		this.resource = resource;
	}

	// (auto-generated)
	public Boolean pcIsDetached() {
		// With no StateManager the answer depends on the stored detached state, and with one the
		// manager decides.
		boolean result = pcStateManager == null;
		if (result) {
			if (pcGetDetachedState() == null
					|| pcGetDetachedState() == PersistenceCapable.DESERIALIZED) {
				// pcisDetachedStateDefinitive always returns false, so a null or DESERIALIZED
				// state yields null, meaning undetermined, and the later FALSE branch is never
				// reached.
				if (!pcisDetachedStateDefinitive())
					return null;
				if (pcGetDetachedState() == null) {
					return Boolean.FALSE;
				}
				return null;
			}
			// Any other non-null detached state marks the instance as detached.
			return Boolean.TRUE;
		}
		result = pcStateManager.isDetached();
		if (result) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	// (auto-generated)
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	// (auto-generated)
	public Object pcGetDetachedState() {
		return pcDetachedState;
	}

	// (auto-generated)
	public void pcSetDetachedState(Object state) {
		pcDetachedState = state;
	}

	// (auto-generated)
	private transient Object pcDetachedState;

	// (auto-generated)
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Reads the flag before writing the fields; if the manager was serializing, the detached
		// state is cleared only after the default write has finished.
		boolean serializing = pcSerializing();
		oos.defaultWriteObject();
		if (serializing)
			pcSetDetachedState(null);
	}

	// (auto-generated)
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		// Sets the DESERIALIZED marker before the fields are read, so a deserialized copy with no
		// StateManager reports an undetermined detached state.
		pcSetDetachedState(PersistenceCapable.DESERIALIZED);
		ois.defaultReadObject();
	}
}
