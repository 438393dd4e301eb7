package com.ibm.coop.service;

import com.ibm.coop.dao.impl.DataLayerDaoImpl;
import com.ibm.coop.dto.DataLayer;
import com.ibm.coop.utility.Security;
import com.ibm.iss.asset.coop.CoopLogger;
import com.ibm.iss.asset.coop.jpa.csd.entity.Bookmark;
import com.ibm.iss.asset.coop.jpa.csd.entity.Comment;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.BookmarkManager;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.CommentManager;
import com.ibm.iss.asset.coop.jpa.csd.entity.controller.DatabaseManager;
import com.ibm.iss.asset.coop.rest.RestException;
import com.ibm.iss.asset.coop.rest.RestUtil;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.net.URI;
import java.security.Principal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * REST resource for bookmarks and their comments. Every method first requires an authenticated
 * principal, then opens its own DatabaseManager and closes it in a finally block.
 */
@Path("/bookmarkService")
public class BookmarkService {

   public static final String COPYRIGHT =
         "Coop_1.0\n" +
         "\n" +
         "Licensed Materials - Property of IBM\n" +
         "\n" +
         "\n" +
         "(C) Copyright IBM Corp. 2013 All Rights Reserved\n" +
         "\n" +
         "US Government Users Restricted Rights - Use, duplication or\n" +
         "disclosure restricted by GSA ADP Schedule Contract with\n" +
         "IBM Corp.\n" +
         "\n";
   private CoopLogger logger = CoopLogger.singleton();
   /**
    * Injected by JAX-RS for each request; it supplies the principal whose name is stored as
    * bookmark and comment owner.
    */
   @Context
   private SecurityContext sec;
   /**
    * Supplies the request's acceptable languages, which pick the language of every error message.
    */
   @Context
   private HttpHeaders httpHeaders;
   private static Security security = Security.singleton();
   
   /**
    * Creates a new bookmark using the specified name-value JSONObject. The name-value JSONObject must contain the following names: <p>   
    * <table border="1" summary="">
    * <tr><td>user</td><td>The user principal name, will be filled in by this method</td></tr>
    * <tr><td>text</td><td>The bookmark text</td></tr>
    * <tr><td>scope</td><td>The bookmark scope (<tt>P</tt> for personal or <tt>S</tt> for shared)</td></tr>
    * <tr><td>factId</td><td>The fact id of the fact being bookmarked</td></tr>
    * <tr><td>layerId</td><td>The data layer of the bookmarked fact, which the user must have access to</td></tr>
    * <tr><td>context</td>
    * <td>Context in which the bookmark will be displayed</td>
    * </tr>
    * </table>  
    * <p>The name-value JSONObject must be specified as a JSON input stream. The response will include a <tt>Location</tt>
    * header that contains the value <i>bookmarkService/bookmarks/{id}</i> where <i>id</i> is the id of the created bookmark.
    * 
    * @param input The bookmark name-value JSONObject to be created 
    * @return An empty <tt>Response</tt> object
    * @throws RestException if the bookmark could not be created
    */
   @POST
   @Path("bookmarks")
   @Consumes ("application/json")
   @Produces ("application/json")
   public Response createBookmark (JSONObject input) {
      final String methodName = "createBookmark";
      logger.traceEntry (this, methodName);
      if (logger.isFinerTraceEnabled()) {
         logger.traceFiner (this, methodName, "Request input: {0}", new Object[] {input});
      }
      // Checked before the body is read or the database opened, so an anonymous call always gets
      // 401.
      Principal principal = sec.getUserPrincipal ();
      if (principal == null)
         throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0201E"));
      ObjectMapper mapper = new ObjectMapper ();
      Bookmark bookmark = null;
      try {
         // The input is serialized back to text and bound by Jackson onto the entity. Any binding
         // failure, and a missing body, end in the catch below and give 400.
         bookmark = mapper.readValue (input.serialize (), Bookmark.class);
      }
      catch (Exception e) {
         logger.exception (this, methodName, e);
         throw new RestException (HttpServletResponse.SC_BAD_REQUEST, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0203E"));
      }
      // The layer id comes from the request body and is checked before anything is stored. A layer
      // the caller cannot access gives 401.
      if (! (security.hasAccess(String.valueOf(bookmark.getLayerId())))) {
         throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0257E"));
      }

      // set the user and encode the string field
      bookmark.setUser (principal.getName ());
      // Text is stored encoded, and getBookmarks returns it as stored.
      bookmark.setText(ServiceUtils.encodeDataString(bookmark.getText()));
      
      Response.ResponseBuilder response = null;
      DatabaseManager dm = null;
      EntityManager em = null;
      try {
         dm = DatabaseManager.open ();
         em = dm.getEntityManager ();
         BookmarkManager bMgr = new BookmarkManager ();
         bMgr.createBookmark (em, bookmark);
         // The id is read after createBookmark so the Location header carries the new id, for
         // example bookmarkService/bookmarks/42. The URI is relative, so JAX-RS resolves it
         // against the base URI.
         response = Response.created (new URI ("bookmarkService/bookmarks/" + bookmark.getId ()));
      }
      catch (Throwable t) {
         logger.exception (this, methodName, t);
         throw new RestException (HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0200E"));
      }
      finally {
         // dm stays null when open() fails, so nothing is closed then.
         if (dm != null) dm.close ();
      }
      logger.traceExit (this, methodName);
      // response is non-null here because every failure path above throws.
      return response.build ();
   }
   
   /**
    * Gets the bookmarks for the specified <i>context</i> query parameter as a name-value JSONObject whose <tt>items</tt>
    * name holds a <tt>JSONArray</tt> of bookmark name-value JSONObjects.
    * <p>
    * If <i>exclusive</i> is <tt>true</tt> (default), the bookmarks with the given <i>context</i> are returned, or the bookmarks
    * of the current user's scope without a context if <i>context</i> is missing or empty.
    * <p>
    * When <i>exclusive</i> is <tt>false</tt>, the bookmarks with the given <i>context</i> or in the current user's scope are
    * returned, or the bookmarks of the current user's scope in all contexts if <i>context</i> is missing or empty.
    * <p>
    * Bookmarks on data layers the current user is not allowed to see are left out.
    * <p>
    * The bookmark name-value JSONObjects in the returned <tt>JSONArray</tt> will contain the following names:
    * <tt>id</tt>, <tt>user</tt>, <tt>text</tt>, <tt>scope</tt>, <tt>creation</tt>, <tt>factId</tt>, <tt>layerId</tt>,
    * <tt>layerName</tt>, <tt>context</tt> and <tt>comments</tt>, where <tt>comments</tt> is a <tt>JSONArray</tt> of
    * name-value JSONObjects representing the comments on the bookmark that look like the following:
    * <p>
    * <pre>
    *    {"creation": 0, "user": "userName", "text": "comment text"}
    * </pre>
    * <p>
    * 
    * @param context Context in which the bookmark will be displayed
    * @param exclusive Whether this query should return bookmarks exclusively based on context
    * @return A response object containing the desired bookmarks
    * @throws RestException if some error occurred retrieving the bookmarks
    */
   @GET
   @Path("bookmarks")
   @Produces ("application/json")
   public Response getBookmarks (@QueryParam ("context") String context, @QueryParam ("exclusive") @DefaultValue ("true") boolean exclusive) {
      final String methodName = "getBookmarks";
      logger.traceEntry (this, methodName);
      if (logger.isFinerTraceEnabled()) {
         logger.traceFiner (this, methodName, "Context = {0}, exclusive = {1}", new Object[] {context, Boolean.valueOf (exclusive)});
      }
      Principal principal = sec.getUserPrincipal ();
      if (principal == null)
         throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0201E"));
      Response.ResponseBuilder response = null;
      DatabaseManager dm = null;
      EntityManager em = null;
      // items is put into result before it is filled. With no visible bookmarks the body is
      // {"items": []}.
      JSONArray items = new JSONArray ();
      JSONObject result = new JSONObject ();
      result.put ("items", items);
      try {
         dm = DatabaseManager.open ();
         em = dm.getEntityManager ();
         BookmarkManager bMgr = new BookmarkManager ();
         CommentManager cMgr = new CommentManager ();
         List<Bookmark> bookmarks = null;
         // exclusive with a context returns that context only, and without one the caller's
         // bookmarks that have no context. Non-exclusive with a context returns that context or
         // the caller's own, and without one the caller's bookmarks in every context.
         if (exclusive) {
            if (context == null || context.length() == 0)
               bookmarks = bMgr.getBookmarksByUserScopeNoContext (em, principal.getName ());
            else
               bookmarks = bMgr.getBookmarksByContext (em, context);
         } 
         else {
            if (context == null || context.length() == 0)
               bookmarks = bMgr.getBookmarksByUserScopeAllContext (em, principal.getName ());
            else
               bookmarks = bMgr.getBookmarksByContextOrUserScope (em, context, principal.getName ());
         }
         // Skips the data layer lookup when there is nothing to filter.
         if (bookmarks.size() > 0) {
            // Maps the id of each layer the caller may see to its name. A bookmark whose layer id
            // is absent is dropped below.
            Map <Integer, String> layerMap = new HashMap <Integer, String>();
            for (DataLayer dl : new DataLayerDaoImpl().getAllowedDataLayers(principal.getName(), RestUtil.getGroups())) {
               layerMap.put(dl.getLayerId(), dl.getName());
            }
            for (Bookmark b : bookmarks) {
               String layerName = layerMap.get(b.getLayerId());
               if (layerName == null) continue;   // Not allowed to see this bookmark
               JSONObject jsonb = new JSONObject ();
               jsonb.put ("id", Integer.valueOf (b.getId ()));
               jsonb.put ("user", b.getUser ());
               jsonb.put ("text", b.getText ());
               jsonb.put ("scope", b.getScope ());
               // Creation is sent as epoch milliseconds. A null creation date ends in the
               // Throwable catch as 500.
               jsonb.put ("creation", Long.valueOf (b.getCreation().getTime()));
               jsonb.put ("factId", Integer.valueOf (b.getFactId()));
               jsonb.put ("layerId", Integer.valueOf (b.getLayerId()));
               jsonb.put ("layerName", layerName);
               jsonb.put ("context", b.getContext ());
               // The array is attached before it is filled, so a bookmark without comments carries
               // an empty comments array.
               JSONArray commentArray = new JSONArray ();
               jsonb.put("comments", commentArray);
               // Issues one comment query per visible bookmark.
               List<Comment> comments = cMgr.getCommentsByBookmark (em, b);
               for (Comment cmt : comments) {
                  JSONObject c = new JSONObject ();
                  c.put("creation", cmt.getCreation().getTime());
                  c.put("user", cmt.getUser ());
                  c.put("text", cmt.getText ());
                  commentArray.add(c);
               }
               items.add (jsonb);
            }
         }
         // The body is returned as UTF-8 JSON.
         response = Response.ok (RestUtil.toUTF8Json (result));
      }
      catch (Throwable t) {
         logger.exception(this, methodName, t);
         throw new RestException (HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0200E"));
      }
      finally {
         if (dm != null) dm.close ();
      }
      logger.traceExit (this, methodName);
      return response.build ();
   }

   /**
    * Updates the scope and/or context of the bookmark specified by id. The context and scope of the existing bookmark is updated to the context
    * and scope of the passed in JSONObject. The passed in name-value JSONObject has the same structure as that defined by {@link #createBookmark(JSONObject)}.
    * If the specified bookmark does not exist, then a {@link RestException} is thrown with <i>statusCode</i> set to
    * <tt>HttpServletResponse.SC_NOT_FOUND</tt>.
    *  
    * @param id The bookmark to update
    * @param input The bookmark name-value JSONObject to be updated
    * @return An empty <tt>Response</tt> object
    * @throws RestException if an error occurred updating the bookmark
    * @see #createBookmark(JSONObject)
    */
   @PUT
   @Path("bookmarks/{id}")
   @Consumes ("application/json")
   @Produces ("application/json")
   public Response updateBookmark (@PathParam ("id") int id, JSONObject input) {
      final String methodName = "updateBookmark";
      logger.traceEntry (this, methodName);
      if (logger.isFinerTraceEnabled()) {
         logger.traceFiner (this, methodName, "Bookmark id = {0}, Request input = {1}", new Object[] {Integer.valueOf (id), input});
      }
      Principal principal = sec.getUserPrincipal ();
      if (principal == null)
         throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0201E"));
      ObjectMapper mapper = new ObjectMapper ();
      Bookmark bookmark = null;
      try {
         // The whole body must bind to a Bookmark, but only scope and context are used below.
         bookmark = mapper.readValue (input.serialize (), Bookmark.class);
      }
      catch (Exception e) {
         logger.exception (this, methodName, e);
         throw new RestException (HttpServletResponse.SC_BAD_REQUEST, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0203E"));
      }
      Response.ResponseBuilder response = null;
      DatabaseManager dm = null;
      EntityManager em = null;
      try {
         dm = DatabaseManager.open ();
         em = dm.getEntityManager ();
         BookmarkManager bMgr = new BookmarkManager ();
         // Existence is checked before ownership, so a missing id gives 404 to any caller.
         Bookmark dbBookmark = bMgr.findBookmarkById (em, id);
         if (dbBookmark == null)
            throw new RestException (HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0207E"));
         // Only the owner may change a bookmark. A shared scope does not let other users update
         // it.
         if (! principal.getName ().equals (dbBookmark.getUser ()))
            throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0206E"));
         // Text, fact, layer and user in the body are ignored, and the stored values are kept.
         dbBookmark.setScope (bookmark.getScope ());
         dbBookmark.setContext (bookmark.getContext ());
         bMgr.updateBookmark (em, dbBookmark);
         response = Response.status(200);
      }
      catch (RestException re) {
         throw re;
      }
      catch (Throwable t) {
         logger.exception (this, methodName, t);
         throw new RestException (HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0200E"));
      }
      finally {
         if (dm != null) dm.close ();
      }
      logger.traceExit (this, methodName);
      return response.build ();
   }
   
   /**
    * Deletes the bookmark specified by id. This method will only delete bookmarks if they were created by the current user. If the specified
    * bookmark does not exist, then a {@link RestException} is thrown with <i>statusCode</i> set to 
    * <tt>HttpServletResponse.SC_NOT_FOUND</tt>.
    * 
    * @param id The bookmark to delete
    * @return An empty <tt>Response</tt> object 
    * @throws RestException if an error occurred deleting the bookmark or if the specified bookmark does not exist
    */
   @DELETE
   @Path("bookmarks/{id}")
   @Produces ("application/json")
   public Response deleteBookmark (@PathParam ("id") int id) {
      // Delete is limited to the owner, whatever the scope. It answers 200 with an empty body.
      final String methodName = "deleteBookmark";
      logger.traceEntry (this, methodName);
      Principal principal = sec.getUserPrincipal ();
      if (principal == null)
         throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0201E"));
      Response.ResponseBuilder response = null;
      DatabaseManager dm = null;
      EntityManager em = null;
      try {
         dm = DatabaseManager.open ();
         em = dm.getEntityManager ();
         BookmarkManager bMgr = new BookmarkManager ();
         // A missing id gives 404 before ownership is checked.
         Bookmark bookmark = bMgr.findBookmarkById (em, id);
         if (bookmark == null)
            throw new RestException (HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0207E"));
         if (! principal.getName ().equals (bookmark.getUser ()))
            throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0206E"));
         bMgr.deleteBookmark (em, bookmark);
         response = Response.status(200);
      }
      catch (RestException re) {
         throw re;
      }
      catch (Throwable t) {
         logger.exception (this, methodName, t);
         throw new RestException (HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0200E"));
      }
      finally {
         if (dm != null) dm.close ();
      }
      logger.traceExit (this, methodName);
      return response.build ();
   }
   
   /**
    * Adds a comment to the bookmark specified by id. The comment text is specified using the <tt>text</tt> name in the passed in
    * name-value JSONObject. If the specified bookmark does not exist, then a {@link RestException} is thrown with <i>statusCode</i> set to 
    * <tt>HttpServletResponse.SC_NOT_FOUND</tt>. The user of this method must either own the bookmark, or the bookmark must be shared and
    * the user must have access to its data layer, other wise a {@link RestException} is thrown with <i>statusCode</i> set to
    * <tt>HttpServletResponse.SC_UNAUTHORIZED</tt>.
    * 
    * @param id The bookmark to add the comment to
    * @param input The comment name-value JSONObject to be added to the bookmark
    * @return An empty <tt>Response</tt> object 
    * @throws RestException if an error occurred adding the comment
    */
   @POST
   @Path("bookmarks/{id}/comments")
   @Consumes ("application/json")
   @Produces ("application/json")
   public Response addComment (@PathParam ("id") int id, JSONObject input) {
      final String methodName = "addComment";
      logger.traceEntry (this, methodName);
      Principal principal = sec.getUserPrincipal ();
      if (principal == null)
         throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0201E"));
      // The body is parsed before the bookmark is looked up, so a malformed body gives 400 even
      // for an unknown id.
      ObjectMapper mapper = new ObjectMapper ();
      Comment comment = null;
      try {
         comment = mapper.readValue (input.serialize (), Comment.class);
      }
      catch (Exception e) {
         logger.exception (this, methodName, e);
         throw new RestException (HttpServletResponse.SC_BAD_REQUEST, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0203E"));
      }

      // set the User and encode the text field
      comment.setUser (principal.getName ());
      comment.setText(ServiceUtils.encodeDataString(comment.getText()));
      
      Response.ResponseBuilder response = null;
      DatabaseManager dm = null;
      EntityManager em = null;
      try {
         dm = DatabaseManager.open ();
         em = dm.getEntityManager ();
         BookmarkManager bMgr = new BookmarkManager ();
         Bookmark bookmark = bMgr.findBookmarkById (em, id);
         if (bookmark == null)
            throw new RestException (HttpServletResponse.SC_NOT_FOUND, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0207E"));
         // The owner may always comment. Others may comment only on a bookmark with scope S whose
         // layer they can access. Writing "S".equals also covers a null scope.
         if (! (principal.getName ().equals (bookmark.getUser ()) || ("S".equals(bookmark.getScope()) && security.hasAccess(String.valueOf(bookmark.getLayerId())))) )
            throw new RestException (HttpServletResponse.SC_UNAUTHORIZED, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0205E"));
         CommentManager cMgr = new CommentManager ();
         // The link must be set before createComment, or the comment is stored without its
         // bookmark.
         comment.setBookmark (bookmark);    // fill in bookmark for created comment
         cMgr.createComment (em, comment);
         // Answers 200, not 201, and sends no Location header.
         response = Response.ok();
      }
      catch (RestException re) {
         throw re;
      }
      catch (Throwable t) {
         logger.exception (this, methodName, t);
         throw new RestException (HttpServletResponse.SC_INTERNAL_SERVER_ERROR, RestUtil.getMessage (httpHeaders.getAcceptableLanguages (), "CIYAS0200E"));
      }
      finally {
         if (dm != null) dm.close ();
      }
      logger.traceExit (this, methodName);
      return response.build ();
   }
}
