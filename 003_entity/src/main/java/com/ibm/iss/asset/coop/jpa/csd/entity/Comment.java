package com.ibm.iss.asset.coop.jpa.csd.entity;

import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Entity implementation class for Entity: Comment
 * 
 */
@Entity
@Table(name = "COMMENTS")
@NamedQuery(name = "getCommentsByBookmark", query = "SELECT c FROM Comment c WHERE c.bookmark = :bookmark ORDER BY c.creation")
public class Comment implements java.io.Serializable {

	public static final String COPYRIGHT = "Coop_1.0\n" + "\n" + "Licensed Materials - Property of Example Co.\n" + "\n" + "\n"
			+ "(C) Copyright Example Co. 2013 All Rights Reserved\n" + "\n"
			+ "US Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Co.\n" + "\n";

	/**
	 * Keep this value unless the serialized form changes on purpose.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Comment's id
	 */
	private int id;
	/**
	 * Creation date
	 */
	private Timestamp creation;
	/**
	 * Text of the comment
	 */
	private String text;
	/**
	 * User
	 */
	private String user;

	/**
	 * A comment belongs to a bookmark
	 * 
	 * @see Bookmark
	 */
	private Bookmark bookmark;

	/**
	 * Default constructor.
	 */
	public Comment() {
		super();
	}

	/**
	 * @return the id
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(insertable = false, updatable = false, nullable = false, unique = true)
	public int getId() {
		// Annotations sit on getters, so the provider reads and writes through these properties.
		// The database identity column fills the id on insert, and the provider never writes it.
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the creation
	 */
	@Column(insertable = false, updatable = false, nullable = false)
	public Timestamp getCreation() {
		// Never inserted or updated by the provider, so the database must supply it.
		// getCommentsByBookmark orders by this column.
		return creation;
	}

	/**
	 * @param creation
	 *            the creation to set
	 */
	public void setCreation(Timestamp creation) {
		this.creation = creation;
	}

	/**
	 * @return the text
	 */

	@Column(updatable = false, length = 2000)
	public String getText() {
		// Up to 2000 characters. Changes after the first insert are not written.
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the user
	 */

	@Column(nullable = false, length = 255)
	public String getUser() {
		// Required, up to 255 characters.
		return user;
	}

	/**
	 * @param user
	 *            the user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the bookmark
	 */
	@ManyToOne
	@JoinColumn(name = "BOOKMARK_FK", nullable = false)
	public Bookmark getBookmark() {
		// Every comment must point to a bookmark. Persisting one without a bookmark breaks the
		// not-null BOOKMARK_FK.
		return bookmark;
	}

	/**
	 * @param bookmark
	 *            the bookmark to set
	 */
	public void setBookmark(Bookmark bookmark) {
		this.bookmark = bookmark;
	}
}
