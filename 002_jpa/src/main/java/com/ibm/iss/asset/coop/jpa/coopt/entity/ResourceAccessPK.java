/*
 * Holds a three-part composite key (type, identity, resourceId) that is embedded in an entity and
 * implements OpenJPA's PersistenceCapable contract so the runtime can track it. Public getters and
 * setters touch the raw fields directly while no StateManager is attached; once one is attached
 * they report each read to it and hand it each write. Every managed field has a fixed index that
 * is shared by the metadata arrays, the copy, provide and replace switches and the accessor calls.
 * The static initializer registers this metadata once, when the class loads. equals and hashCode
 * compare the raw fields and never consult the state manager.
 */
package com.ibm.iss.asset.coop.jpa.coopt.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

/**
 * The primary key class for resource access entries.
 * 
 */ 
@Embeddable
public class ResourceAccessPK implements Serializable, PersistenceCapable {
    public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Northwind Systems\n\n\n(C) Copyright Northwind Systems 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Systems.\n\n";
    private static final long serialVersionUID = 1L;

    private String type;
    private String identity;
    private int resourceId;

    // Managed field metadata, indexed identity = 0, resourceId = 1, type = 2
    private static int pcInheritedFieldCount;
    /**
     * The three arrays are parallel and in index order. pcInheritedFieldCount is never assigned,
     * so it stays 0 and relative indexes equal absolute ones.
     */
    private static String[] pcFieldNames = {"identity", "resourceId", "type"};
    private static Class[] pcFieldTypes = {String.class, int.class, String.class};
    private static byte[] pcFieldFlags = {26, 26, 26};
    /**
     * Never assigned, so registration passes null as the persistent superclass.
     */
    private static Class pcPCSuperclass;
    /**
     * Null means the instance is unmanaged; almost every pc method and accessor checks this first
     * and falls back to plain behaviour. It is transient, so it is not serialized.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    // Registers this class and its managed fields with the persistence runtime
    static {
        PCRegistry.register(ResourceAccessPK.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass,
                null, new ResourceAccessPK());
    }

    /**
     * Used by the registration block and pcNewInstance. It leaves type and identity null, and
     * equals and hashCode need both set before they are called.
     */
    public ResourceAccessPK() {
    }
    /**
     * Assigns the fields directly without notifying any state manager. The argument order (type,
     * identity, resourceId) differs from the field index order.
     */
    public ResourceAccessPK(String type, String identity, int resourceId) {
        this.type = type;
        this.identity = identity;
        this.resourceId = resourceId;
    }
    
    public static final String TYPE_USER = "U";
    public static final String TYPE_GROUP = "G";
    
    public String getIdentity() {
        if (pcStateManager == null) {
            return pcgetIdentity();
        }
        // Reports the read by field index before returning the value, so the manager sees every
        // access on a managed instance.
        pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return pcgetIdentity();
    }
    public void setIdentity(String identity) {
        if (pcStateManager == null) {
            pcsetIdentity(identity);
            return;
        }
        // A managed setter does not assign the field itself; it passes the index, the current
        // value and the new value to the state manager.
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 0, pcgetIdentity(), identity, 0);
    }

    /**
     * Maps resourceId to the RESOURCE_ID column, while the other two key parts use default column
     * names.
     */
    @Column(name="RESOURCE_ID")
    public int getResourceId() {
        if (pcStateManager == null) {
            return pcgetResourceId();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return pcgetResourceId();
    }
    public void setResourceId(int resourceId) {
        if (pcStateManager == null) {
            pcsetResourceId(resourceId);
            return;
        }
        pcStateManager.settingIntField(this, pcInheritedFieldCount + 1, pcgetResourceId(), resourceId, 0);
    }
    
    public String getType() {
        if (pcStateManager == null) {
            return pcgetType();
        }
        pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return pcgetType();
    }
    public void setType(String type) {
        if (pcStateManager == null) {
            pcsetType(type);
            return;
        }
        pcStateManager.settingStringField(this, pcInheritedFieldCount + 2, pcgetType(), type, 0);
    }

    @Override
    public boolean equals(Object other) {
        // (1) use the "==" operator to check if the two references to an object refer to the same object
        if (this == other)
            return true;
        // (2) use "instanceof" to check if the argument is of the correct type
        if (!(other instanceof ResourceAccessPK))
            return false;
        // (3) cast and attempt to compare key semantic data of target/other object (us) and argument (them)
        ResourceAccessPK castOther = (ResourceAccessPK) other;
        // Reads raw fields, not getters. A null type or identity on this side throws
        // NullPointerException, while a null on the other side just yields false.
        if (type.equals(castOther.type) &&
                identity.equals(castOther.identity) &&
                resourceId == castOther.resourceId) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal keys hash alike. For example, type "U"
        // (hash 85), identity "a" (97) and resourceId 5 give 17*31+85=612, 612*31+97=19069,
        // 19069*31+5=591144. Larger values wrap silently on int overflow.
        final int prime = 31;
        int result = 17;
        result = (result * prime) + type.hashCode();
        result = (result * prime) + identity.hashCode();
        result = (result * prime) + resourceId;
        return result;
    }

@Override
public int pcGetEnhancementContractVersion() {
	return 2;
}

/**
 * Resets every field to its Java default through the raw setters. pcNewInstance calls this when
 * clearFields is true.
 */
protected void pcClearFields() {
	pcsetIdentity(null);
	pcsetResourceId(0);
	pcsetType(null);
}

/**
 * Must match the length of the metadata arrays and the cases in the switches below.
 */
protected static int pcGetManagedFieldCount() {
	return 3;
}

protected void pcCopyField(ResourceAccessPK source, int field) {
	// Converts an absolute index into this class's own range. A negative result would be a
	// superclass field, and none exists here, so it is rejected like any index above 2.
	int relative = field - pcInheritedFieldCount;
	if (relative < 0) {
		throw new IllegalArgumentException();
	}
	switch (relative) {
		case 0:
			pcsetIdentity(source.pcgetIdentity());
			return;
		case 1:
			pcsetResourceId(source.pcgetResourceId());
			return;
		case 2:
			pcsetType(source.pcgetType());
			return;
		default:
			throw new IllegalArgumentException();
	}
}

@Override
public void pcCopyFields(Object source, int[] fields) {
	ResourceAccessPK pk = (ResourceAccessPK) source;
	// Both instances must share the same state manager, and it must be non-null. Two unmanaged
	// instances pass the first check but fail the second.
	if (pk.pcStateManager != pcStateManager) {
		throw new IllegalArgumentException();
	}
	if (pcStateManager == null) {
		throw new IllegalStateException();
	}
	for (int i = 0; i < fields.length; i++) {
		pcCopyField(pk, fields[i]);
	}
}

/**
 * The key-copy methods are empty, so no fields move between this object and an object id. The oid
 * handed to pcNewInstance has no effect.
 */
@Override
public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
}

public void pcCopyKeyFieldsFromObjectId(Object oid) {
}

@Override
public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
}

public void pcCopyKeyFieldsToObjectId(Object oid) {
}

@Override
public void pcDirty(String fieldName) {
	if (pcStateManager == null) {
		return;
	}
	pcStateManager.dirty(fieldName);
}

@Override
public Object pcFetchObjectId() {
	if (pcStateManager == null) {
		return null;
	}
	return pcStateManager.fetchObjectId();
}

@Override
public Object pcGetDetachedState() {
	return pcDetachedState;
}

@Override
public Object pcGetGenericContext() {
	if (pcStateManager == null) {
		return null;
	}
	return pcStateManager.getGenericContext();
}

@Override
public StateManager pcGetStateManager() {
	return pcStateManager;
}

@Override
public Object pcGetVersion() {
	if (pcStateManager == null) {
		return null;
	}
	return pcStateManager.getVersion();
}

@Override
public boolean pcIsDeleted() {
	if (pcStateManager == null) {
		return false;
	}
	return pcStateManager.isDeleted();
}

@Override
public boolean pcIsDirty() {
	if (this.pcStateManager == null) {
		return false;
	}
	StateManager stateManager = this.pcStateManager;
	// Lets the helper update the manager's dirty state before isDirty is read.
	RedefinitionHelper.dirtyCheck(stateManager);
	return stateManager.isDirty();
}

@Override
public boolean pcIsNew() {
	if (pcStateManager == null) {
		return false;
	}
	return pcStateManager.isNew();
}

@Override
public boolean pcIsPersistent() {
	if (pcStateManager == null) {
		return false;
	}
	return pcStateManager.isPersistent();
}

@Override
public boolean pcIsTransactional() {
	if (pcStateManager == null) {
		return false;
	}
	return pcStateManager.isTransactional();
}

@Override
public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
	// The new instance gets the state manager assigned directly, without going through
	// pcReplaceStateManager.
	ResourceAccessPK pk = new ResourceAccessPK();
	if (clearFields) {
		pk.pcClearFields();
	}
	pk.pcStateManager = stateManager;
	return pk;
}

@Override
public PersistenceCapable pcNewInstance(StateManager stateManager, Object oid,
		boolean clearFields) {
	ResourceAccessPK pk = new ResourceAccessPK();
	if (clearFields) {
		pk.pcClearFields();
	}
	pk.pcStateManager = stateManager;
	pk.pcCopyKeyFieldsFromObjectId(oid);
	return pk;
}

@Override
public Object pcNewObjectIdInstance() {
	// With no separate object-id class, both id factories return null.
	return null;
}

@Override
public Object pcNewObjectIdInstance(Object oid) {
	return null;
}

@Override
public void pcProvideField(int field) {
	int relative = field - pcInheritedFieldCount;
	if (relative < 0) {
		throw new IllegalArgumentException();
	}
	switch (relative) {
		case 0:
			pcStateManager.providedStringField(this, field, pcgetIdentity());
			return;
		case 1:
			pcStateManager.providedIntField(this, field, pcgetResourceId());
			return;
		case 2:
			pcStateManager.providedStringField(this, field, pcgetType());
			return;
		default:
			throw new IllegalArgumentException();
	}
}

@Override
public void pcProvideFields(int[] fields) {
	for (int i = 0; i < fields.length; i++) {
		pcProvideField(fields[i]);
	}
}

@Override
public void pcReplaceField(int field) {
	int relative = field - pcInheritedFieldCount;
	if (relative < 0) {
		throw new IllegalArgumentException();
	}
	switch (relative) {
		case 0:
			pcsetIdentity((String) pcStateManager.replaceStringField(this, field));
			return;
		case 1:
			pcsetResourceId(pcStateManager.replaceIntField(this, field));
			return;
		case 2:
			pcsetType((String) pcStateManager.replaceStringField(this, field));
			return;
		default:
			throw new IllegalArgumentException();
	}
}

@Override
public void pcReplaceFields(int[] fields) {
	for (int i = 0; i < fields.length; i++) {
		pcReplaceField(fields[i]);
	}
}

@Override
public synchronized void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
	if (this.pcStateManager != null) {
		this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
		return;
	}
	this.pcStateManager = stateManager;
}

public boolean pcSerializing() {
	if (pcStateManager == null) {
		return false;
	}
	return pcStateManager.serializing();
}

@Override
public void pcSetDetachedState(Object detachedState) {
	this.pcDetachedState = detachedState;
}

@Override
public Boolean pcIsDetached() {
	if (pcStateManager != null) {
		if (pcStateManager.isDetached()) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}
	// An unmanaged instance with a detached state that is neither null nor DESERIALIZED counts as
	// detached. Because pcisDetachedStateDefinitive returns false, every remaining case returns
	// null, meaning unknown. For example, a freshly deserialized instance holds DESERIALIZED and
	// gets null.
	if (pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
		return Boolean.TRUE;
	}
	if (!pcisDetachedStateDefinitive()) {
		return null;
	}
	if (pcGetDetachedState() == null) {
		return Boolean.FALSE;
	}
	return null;
}

private boolean pcisDetachedStateDefinitive() {
	return false;
}

protected String pcgetIdentity() {
	return identity;
}

protected void pcsetIdentity(String identity) {
	this.identity = identity;
}

protected int pcgetResourceId() {
	return resourceId;
}

protected void pcsetResourceId(int resourceId) {
	this.resourceId = resourceId;
}

protected String pcgetType() {
	return type;
}

protected void pcsetType(String type) {
	this.type = type;
}

private void writeObject(ObjectOutputStream stream) throws IOException {
	// The serializing flag is captured before writing. If the manager was serializing, the
	// detached state is cleared only after the default fields are written.
	boolean serializing = pcSerializing();
	stream.defaultWriteObject();
	if (serializing) {
		pcSetDetachedState(null);
	}
}

private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
	// Marks the instance as DESERIALIZED before its fields are read, so that pcIsDetached reports
	// unknown rather than detached.
	pcSetDetachedState(PersistenceCapable.DESERIALIZED);
	stream.defaultReadObject();
}
}
