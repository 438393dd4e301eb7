/*
 * Maps one row of the BOOKMARKS table as a JPA entity and implements OpenJPA's PersistenceCapable
 * contract by hand, so that a StateManager can track and load its fields. Each public getter and
 * setter checks pcStateManager: while it is null the object behaves as a plain bean and the
 * pc-prefixed accessors read or write the private field directly. Once OpenJPA attaches a manager,
 * every read and change goes through that manager by a fixed field index. Those indices follow the
 * alphabetical order of pcFieldNames, and the getters, setters, pcReplaceField, pcProvideField and
 * pcCopyField must all agree on them. The static initializer registers this field metadata with
 * PCRegistry when the class loads, and the identity is an int wrapped in OpenJPA's IntId.
 */
package com.ibm.iss.asset.coop.jpa.csd.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.IntId;
import org.apache.openjpa.util.InternalException;

/**
 * The select queries filter by report context, by owning user or by shared scope, and always sort
 * by creation time; callers bind :context, :user or :layerId by name. The bulk delete removes all
 * bookmarks of a layer in one statement, and as a JPA bulk operation it does not update instances
 * already held in a persistence context.
 */
@Entity
@Table(name="BOOKMARKS")
@NamedQueries({
  // Returns the bookmarks with the given context, plus the user's own and all shared ones.
  // Oldest first.
  @NamedQuery(name="getBookmarksByContextOrUserScope",
              query="SELECT b FROM Bookmark b "+
                    "WHERE b.context = :context "+
                    "OR (b.user = :user OR  b.scope = 'S')  "+
                    "ORDER BY b.creation"),
  @NamedQuery(name="getBookmarksByContext",
              query="SELECT b FROM Bookmark b "+
                    "WHERE b.context = :context                                       "+
                    "ORDER BY b.creation"),
  @NamedQuery(name="getBookmarksByUserScopeAllContext",
              query="SELECT b FROM Bookmark b "+
                    "WHERE                          b.user = :user OR  b.scope = 'S'  "+
                    "ORDER BY b.creation"),
  @NamedQuery(name="getBookmarksByUserScopeNoContext",
              query="SELECT b FROM Bookmark b "+
                    "WHERE b.context is NULL AND   (b.user = :user OR  b.scope = 'S') "+
                    "ORDER BY b.creation"),
  @NamedQuery(name="deleteBookmarksByLayer", 
              query="DELETE   FROM Bookmark b "+
                    "WHERE b.layerId = :layerId")
})
public class Bookmark implements Serializable, PersistenceCapable {

  public static final String COPYRIGHT = "Coop_1.0\n\nLicensed Materials - Property of Example Corp\n\n\n(C) Copyright Example Corp. 2013 All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

  // The scope column holds one of these one-character codes. The named queries compare against the
  // literal 'S', so changing SHARED alone would not change which rows they treat as shared.
  public static final String SHARED = "S";
  public static final String PRIVATE = "P";

  private static final long serialVersionUID = 1L;

  //IDENTITY (auto number)
  private int id;
  // Each field here is read and written only through the pc-prefixed accessors below. Its position
  // in pcFieldNames is the index the state manager uses: comments 0, context 1, creation 2, factId
  // 3, id 4, layerId 5, scope 6, text 7, user 8.
  private String context;
  // Stays null on a new instance, because JPA neither inserts nor updates this column, so a value
  // can only appear once the row is read back from the database.
  private Timestamp creation;
  private int factId;
  private int layerId;
  private String scope;
  private String text;
  private String user;

  private List<Comment> comments;


  /**
   * Accessor for ID field.
   * @return ID field.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(insertable = false, updatable = false, unique = true, nullable = false)
  public int getId() {
    // An unmanaged instance reads the field at once. A managed one first reports index 4 through
    // accessingField, so the manager can load the value if it is missing. With IDENTITY generation
    // the id stays 0 until the database assigns one, and pcIsDetached treats a non-zero id as
    // proof of an earlier persist.
    if (pcStateManager == null) {
      return pcgetId();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 4);
    return pcgetId();
  }

  public void setId(int id) {
    if (pcStateManager == null) {
      pcsetId(id);
      return;
    }
    // When managed, the field is not assigned here. The manager receives the index with the old
    // and the new value, and it decides how the change is recorded and stored.
    pcStateManager.settingIntField(this, pcInheritedFieldCount + 4, pcgetId(), id, 0);
  }

  /**
   * @return ID of the layer to which this Bookmark pertains.
   */
  @Column(name="LAYER_ID", updatable=false, nullable=false)
  public int getLayerId() {
    if (pcStateManager == null) {
      return pcgetLayerId();
    }
    // Index 5 must match case 5 in pcReplaceField and pcProvideField, or the manager would load or
    // save another column into layerId.
    pcStateManager.accessingField(pcInheritedFieldCount + 5);
    return pcgetLayerId();
  }

  public void setLayerId(int layerId) {
    if (pcStateManager == null) {
      pcsetLayerId(layerId);
      return;
    }
    pcStateManager.settingIntField(this, pcInheritedFieldCount + 5, pcgetLayerId(), layerId, 0);
  }

  /**
   * The context identifies where in a report the bookmark exists.
   *
   * @return Where in a report the bookmark exists.
   */
  @Column(length=255)
  public String getContext() {
    if (pcStateManager == null) {
      return pcgetContext();
    }
    // Index 1 pairs with case 1 in the switch methods below; the context may be null, which
    // getBookmarksByUserScopeNoContext relies on.
    pcStateManager.accessingField(pcInheritedFieldCount + 1);
    return pcgetContext();
  }

  public void setContext(String context) {
    if (pcStateManager == null) {
      pcsetContext(context);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 1, pcgetContext(), context, 0);
  }


  /**
   * @return The time at which this Bookmark was created.
   */
  @Column(insertable=false,updatable=false,nullable=false)
  public Timestamp getCreation() {
    if (pcStateManager == null) {
      return pcgetCreation();
    }
    // Index 2; the manager sees the Timestamp as an object field, not as a primitive.
    pcStateManager.accessingField(pcInheritedFieldCount + 2);
    return pcgetCreation();
  }

  public void setCreation(Timestamp creation) {
    if (pcStateManager == null) {
      pcsetCreation(creation);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 2, pcgetCreation(), creation, 0);
  }

  /**
   * @return the foreign key of the Fact which this Bookmark indicates.
   */
  @Column(name="FACT_ID", updatable=false, nullable=false)
  public int getFactId() {
    if (pcStateManager == null) {
      return pcgetFactId();
    }
    // Index 3, reported through the int variant of the manager callbacks.
    pcStateManager.accessingField(pcInheritedFieldCount + 3);
    return pcgetFactId();
  }

  public void setFactId(int factId) {
    if (pcStateManager == null) {
      pcsetFactId(factId);
      return;
    }
    pcStateManager.settingIntField(this, pcInheritedFieldCount + 3, pcgetFactId(), factId, 0);
  }

  /**
   * Should be one of the allowable strings SHARED or PRIVATE.
   *
   * @return PRIVATE (meaning visible only to the creating user) or SHARED (meaning
   * visible to all users).
   */
  @Column(nullable=false,length=1)
  public String getScope() {
    if (pcStateManager == null) {
      return pcgetScope();
    }
    // No check against SHARED or PRIVATE takes place, so any string reaches the manager or the
    // field; only the column length of 1 limits it.
    pcStateManager.accessingField(pcInheritedFieldCount + 6);
    return pcgetScope();
  }

  public void setScope(String scope) {
    if (pcStateManager == null) {
      pcsetScope(scope);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 6, pcgetScope(), scope, 0);
  }

  /**
   * The actual content (text) of the Bookmark. 2000 characters.
   *
   * @return The text representing the Bookmark.
   */
  @Column(updatable=false,length=2000)
  public String getText() {
    if (pcStateManager == null) {
      return pcgetText();
    }
    // Index 7; the column accepts at most 2000 characters and is never updated after insert.
    pcStateManager.accessingField(pcInheritedFieldCount + 7);
    return pcgetText();
  }

  public void setText(String text) {
    if (pcStateManager == null) {
      pcsetText(text);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 7, pcgetText(), text, 0);
  }


  /**
   * User who created this Bookmark.
   *
   * @return User who created this Bookmark.
   */
  @Column(nullable=false,length=255)
  public String getUser() {
    if (pcStateManager == null) {
      return pcgetUser();
    }
    // Index 8, the highest managed index, which matches pcGetManagedFieldCount of 9.
    pcStateManager.accessingField(pcInheritedFieldCount + 8);
    return pcgetUser();
  }

  public void setUser(String user) {
    if (pcStateManager == null) {
      pcsetUser(user);
      return;
    }
    pcStateManager.settingStringField(this, pcInheritedFieldCount + 8, pcgetUser(), user, 0);
  }

  @OneToMany(mappedBy="bookmark")
  @OrderBy("creation ASC")
  public List<Comment> getComments() {
    // Comments uses index 0. When managed, accessingField lets the manager fill the list from the
    // Comment rows whose bookmark points here, ordered by creation ascending.
    if (pcStateManager == null) {
      return pcgetComments();
    }
    pcStateManager.accessingField(pcInheritedFieldCount + 0);
    return pcgetComments();
  }

  public void setComments(List<Comment> comments) {
    if (pcStateManager == null) {
      pcsetComments(comments);
      return;
    }
    pcStateManager.settingObjectField(this, pcInheritedFieldCount + 0, pcgetComments(), comments, 0);
  }

// Zero because Bookmark has no persistent superclass, so relative and absolute field indices are
// the same; for example, getUser reports 0 + 8 = 8.
private static int pcInheritedFieldCount = 0;
// The position of a name in this array is its field index everywhere, so pcFieldTypes and
// pcFieldFlags must keep the same order.
private static String[] pcFieldNames = new String[] { "comments", "context",
    "creation", "factId", "id", "layerId", "scope", "text", "user",  };
// Cached Class objects, resolved through classForName the first time an initializer needs them, so
// later entries reuse the loaded class.
static Class listClass;
static Class stringClass;
static Class timestampClass;
// Types line up with pcFieldNames: List, String, Timestamp, three ints for factId, id and layerId,
// then three Strings for scope, text and user.
private static Class[] pcFieldTypes = new Class[] { listClass == null ? listClass
    = classForName("java.util.List") : listClass, stringClass != null ? stringClass
    : (stringClass = classForName("java.lang.String")), timestampClass != null ? timestampClass
    : (timestampClass = classForName("java.sql.Timestamp")), int.class, int.class,
    int.class, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),
    stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")),  };
private static byte[] pcFieldFlags = new byte[] { 5, 26, 26, 26, 26, 26, 26, 26,
    26,  };
// Left null because no persistent superclass exists.
private static Class pcPCSuperclass;
// Set by OpenJPA while the entity is managed; field access then goes through it.
protected transient StateManager pcStateManager;
static Class bookmarkClass;

static {
    // Runs once when the class loads, after the static fields above have been set, because static
    // initializers run in textual order. It registers the names, types and flags, with a blank
    // instance, under the alias "Bookmark".
    PCRegistry.register(
        bookmarkClass != null ? bookmarkClass : (bookmarkClass = classForName("com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark")),
        pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "Bookmark",
        new Bookmark());
}

public int pcGetEnhancementContractVersion() {
    return 2;
}

// Turns the checked ClassNotFoundException into NoClassDefFoundError, so this method can be used
// in static field initializers, which cannot throw checked exceptions.
static Class classForName(String name) {
    try {
        return Class.forName(name);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }
}

// Resets every field to its Java default; the id goes back to 0 and comments to null.
protected void pcClearFields() {
    pcsetComments(null);
    pcsetContext(null);
    pcsetCreation(null);
    pcsetFactId(0);
    pcsetId(0);
    pcsetLayerId(0);
    pcsetScope(null);
    pcsetText(null);
    pcsetUser(null);
}

// Clearing happens before sm is attached, so the resets write the fields directly. oid must be an
// IntId, or the cast in pcCopyKeyFieldsFromObjectId throws ClassCastException.
public PersistenceCapable pcNewInstance(StateManager sm, Object oid,
    boolean clear) {
    Bookmark result = new Bookmark();
    if (clear) {
        result.pcClearFields();
    }
    result.pcStateManager = sm;
    result.pcCopyKeyFieldsFromObjectId(oid);
    return result;
}

// Same as above, but leaves the identity at 0.
public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
    Bookmark result = new Bookmark();
    if (clear) {
        result.pcClearFields();
    }
    result.pcStateManager = sm;
    return result;
}

// Must equal the length of pcFieldNames and the number of switch cases below.
protected static int pcGetManagedFieldCount() {
    return 9;
}

// Fetches a new value for one field from the manager and stores it directly, so pcStateManager
// must be non-null. An index outside 0 to 8, after pcInheritedFieldCount is subtracted, throws
// IllegalArgumentException.
public void pcReplaceField(int index) {
    switch (index - pcInheritedFieldCount) {
    case 0:
        pcsetComments((List) pcStateManager.replaceObjectField(this, index));
        return;
    case 1:
        pcsetContext((String) pcStateManager.replaceStringField(this, index));
        return;
    case 2:
        pcsetCreation((Timestamp) pcStateManager.replaceObjectField(this, index));
        return;
    case 3:
        pcsetFactId(pcStateManager.replaceIntField(this, index));
        return;
    case 4:
        pcsetId(pcStateManager.replaceIntField(this, index));
        return;
    case 5:
        pcsetLayerId(pcStateManager.replaceIntField(this, index));
        return;
    case 6:
        pcsetScope((String) pcStateManager.replaceStringField(this, index));
        return;
    case 7:
        pcsetText((String) pcStateManager.replaceStringField(this, index));
        return;
    case 8:
        pcsetUser((String) pcStateManager.replaceStringField(this, index));
        return;
    }
    throw new IllegalArgumentException();
}

// Processes the indices in array order; an invalid index stops the loop, and fields before it stay
// replaced.
public void pcReplaceFields(int[] indices) {
    for (int i = 0; i < indices.length; i++)
        pcReplaceField(indices[i]);
}

// The reverse of pcReplaceField: hands the current value of one field to the manager, so index 6
// passes scope through providedStringField.
public void pcProvideField(int index) {
    switch (index - pcInheritedFieldCount) {
    case 0:
        pcStateManager.providedObjectField(this, index, pcgetComments());
        return;
    case 1:
        pcStateManager.providedStringField(this, index, pcgetContext());
        return;
    case 2:
        pcStateManager.providedObjectField(this, index, pcgetCreation());
        return;
    case 3:
        pcStateManager.providedIntField(this, index, pcgetFactId());
        return;
    case 4:
        pcStateManager.providedIntField(this, index, pcgetId());
        return;
    case 5:
        pcStateManager.providedIntField(this, index, pcgetLayerId());
        return;
    case 6:
        pcStateManager.providedStringField(this, index, pcgetScope());
        return;
    case 7:
        pcStateManager.providedStringField(this, index, pcgetText());
        return;
    case 8:
        pcStateManager.providedStringField(this, index, pcgetUser());
        return;
    }
    throw new IllegalArgumentException();
}

public void pcProvideFields(int[] indices) {
    for (int i = 0; i < indices.length; i++)
        pcProvideField(indices[i]);
}

// Copies one raw field from another Bookmark without involving either manager; for comments only
// the list reference is copied, so both instances share one list.
protected void pcCopyField(Bookmark from, int index) {
    switch (index - pcInheritedFieldCount) {
    case 0:
        pcsetComments(from.pcgetComments());
        return;
    case 1:
        pcsetContext(from.pcgetContext());
        return;
    case 2:
        pcsetCreation(from.pcgetCreation());
        return;
    case 3:
        pcsetFactId(from.pcgetFactId());
        return;
    case 4:
        pcsetId(from.pcgetId());
        return;
    case 5:
        pcsetLayerId(from.pcgetLayerId());
        return;
    case 6:
        pcsetScope(from.pcgetScope());
        return;
    case 7:
        pcsetText(from.pcgetText());
        return;
    case 8:
        pcsetUser(from.pcgetUser());
        return;
    }
    throw new IllegalArgumentException();
}

// Both instances must share the same manager. Different managers cause IllegalArgumentException,
// and two null managers pass that test but then fail with IllegalStateException.
public void pcCopyFields(Object fromObject, int[] indices) {
    Bookmark other = (Bookmark) fromObject;
    if (other.pcStateManager != pcStateManager)
        throw new IllegalArgumentException();
    if (pcStateManager == null)
        throw new IllegalStateException();
    for (int i = 0; i < indices.length; i++)
        pcCopyField(other, indices[i]);
}

// This and the status methods below answer null or false for an unmanaged instance and otherwise
// delegate to the manager.
public Object pcGetGenericContext() {
    return pcStateManager == null ? null : pcStateManager.getGenericContext();
}

public Object pcFetchObjectId() {
    return pcStateManager == null ? null : pcStateManager.fetchObjectId();
}

public boolean pcIsDeleted() {
    return pcStateManager == null ? false : pcStateManager.isDeleted();
}

// For a managed instance, RedefinitionHelper.dirtyCheck runs on the manager before isDirty is
// read, so the answer follows that check.
public boolean pcIsDirty() {
    if (pcStateManager == null)
        return false;
    StateManager sm = pcStateManager;
    RedefinitionHelper.dirtyCheck(sm);
    return sm.isDirty();
}

public boolean pcIsNew() {
    return pcStateManager == null ? false : pcStateManager.isNew();
}

public boolean pcIsPersistent() {
    return pcStateManager == null ? false : pcStateManager.isPersistent();
}

public boolean pcIsTransactional() {
    return pcStateManager == null ? false : pcStateManager.isTransactional();
}

public boolean pcSerializing() {
    return pcStateManager == null ? false : pcStateManager.serializing();
}

// Ignored for an unmanaged instance; otherwise fieldName goes to the manager unchanged.
public void pcDirty(String fieldName) {
    if (pcStateManager == null)
        return;
    pcStateManager.dirty(fieldName);
}

public StateManager pcGetStateManager() {
    return pcStateManager;
}

public Object pcGetVersion() {
    return pcStateManager == null ? null : pcStateManager.getVersion();
}

// Synchronized so that concurrent calls cannot both see a null manager and attach different ones.
// When a manager is already set, it chooses what to return through replaceStateManager, so sm does
// not simply overwrite it.
public synchronized void pcReplaceStateManager(StateManager sm)
    throws SecurityException {
    if (pcStateManager != null)
        pcStateManager = pcStateManager.replaceStateManager(sm);
    else
        pcStateManager = sm;
}

// Both overloads throw InternalException, so identity is never copied out into an object id here;
// pcNewObjectIdInstance builds ids instead.
public void pcCopyKeyFieldsToObjectId(FieldSupplier fs, Object oid) {
    throw new InternalException();
}

public void pcCopyKeyFieldsToObjectId(Object oid) {
    throw new InternalException();
}

// Takes the int from the IntId and stores it at index 4 through the consumer, not into this
// object.
public void pcCopyKeyFieldsFromObjectId(FieldConsumer fc, Object oid) {
    IntId o = (IntId)oid;
    fc.storeIntField(4 + pcInheritedFieldCount, o.getId());
}

public void pcCopyKeyFieldsFromObjectId(Object oid) {
    IntId o = (IntId)oid;
    pcsetId(o.getId());
}

// The argument is cast to String before IntId is built, so any other type fails with
// ClassCastException.
public Object pcNewObjectIdInstance(Object o) {
    return new IntId(bookmarkClass != null ? bookmarkClass
        : (bookmarkClass = classForName("com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark")),
        (String)o);
}

// Wraps the current id, so before the database assigns one this yields an IntId holding 0.
public Object pcNewObjectIdInstance() {
    return new IntId(bookmarkClass != null ? bookmarkClass
        : (bookmarkClass = classForName("com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark")),
        pcgetId());
}

// The raw accessors below touch the fields without any manager; the public getters and setters and
// the switch methods all rely on them.
protected List pcgetComments() {
    return comments;
}

protected void pcsetComments(List field) {
    comments = field;
}

protected String pcgetContext() {
    return context;
}

protected void pcsetContext(String field) {
    context = field;
}

protected Timestamp pcgetCreation() {
    return creation;
}

protected void pcsetCreation(Timestamp field) {
    creation = field;
}

protected int pcgetFactId() {
    return factId;
}

protected void pcsetFactId(int field) {
    factId = field;
}

protected int pcgetId() {
    return id;
}

protected void pcsetId(int field) {
    id = field;
}

protected int pcgetLayerId() {
    return layerId;
}

protected void pcsetLayerId(int field) {
    layerId = field;
}

protected String pcgetScope() {
    return scope;
}

protected void pcsetScope(String field) {
    scope = field;
}

protected String pcgetText() {
    return text;
}

protected void pcsetText(String field) {
    text = field;
}

protected String pcgetUser() {
    return user;
}

protected void pcsetUser(String field) {
    user = field;
}

// When managed, the manager's flag decides. Otherwise the detached state and then the id decide,
// and null means undecided. A new Bookmark with id 0, no manager and null detached state reaches
// the definitive check, which yields false, so the result is null, not FALSE.
public Boolean pcIsDetached() {
    if (pcStateManager != null)
        return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
    // DESERIALIZED is excluded here, so an instance read from a stream is not judged detached by
    // this test alone.
    if (pcGetDetachedState() != null
        && pcGetDetachedState() != PersistenceCapable.DESERIALIZED)
        return Boolean.TRUE;
    // a non-zero identity means the instance was persisted before
    if (pcgetId() != 0)
        return Boolean.TRUE;
    if (!pcisDetachedStateDefinitive())
        return null;
    if (pcGetDetachedState() == null)
        return Boolean.FALSE;
    return null;
}

// Always false, so pcIsDetached returns null whenever the tests before this call do not decide.
private boolean pcisDetachedStateDefinitive() {
    return false;
}

public Object pcGetDetachedState() {
    return pcDetachedState;
}

public void pcSetDetachedState(Object state) {
    pcDetachedState = state;
}

// Transient, so the stream never carries it; readObject sets it on its own.
private transient Object pcDetachedState;

// pcStateManager is transient and is not written. If the manager reports serializing, the detached
// state is cleared after the fields are written; otherwise it is left unchanged.
private void writeObject(ObjectOutputStream s) throws IOException {
    boolean serializing = pcSerializing();
    s.defaultWriteObject();
    if (serializing)
        pcSetDetachedState(null);
}

private void readObject(ObjectInputStream s) throws IOException,
    ClassNotFoundException {
    // Set before the fields are read. Afterwards pcIsDetached relies on the id: a bookmark read
    // back with id 7 reports TRUE, and one with id 0 reports null.
    pcSetDetachedState(PersistenceCapable.DESERIALIZED);
    s.defaultReadObject();
}

}
