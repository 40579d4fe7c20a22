/*
 * Deletes the resource attached to a forum message, then sends a small HTML page that refreshes
 * the calling window. The message id from the "id" parameter finds its row in the association
 * table, which gives the resource id. The resource row is read, then the resource row and every
 * association row for that resource are deleted. All of this runs in a single transaction on one
 * pooled connection, and the connection is released afterwards.
 */
package com.pririvia.forum.servlets;

import fr.quanenix.adae.cybeo.common.servlets.HttpServletSGBD;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet de suppression de la ressource d'un message du forum
 */

public class DbForumServletModif extends HttpServletSGBD
{
  private static final String SAVE_RESSOURCE = "insert into jiveressource (ressourceid,contenu,nom,type,taille,hauteur,largeur) values(?,?,?,?,?,?,?)";
	private static final String ID_RESSOURCE = "select nextval('jiveressource_ressourceid_seq')";
	private static final String SAVE_JOINTURE_RESSOURCE = "insert into jiveassocress (postid,ressourceid,type) values(?,?,?)";
	private static final String SELECT_JOINTURE_RESSOURCE = "select * from jiveassocress where postid=?";
	private static final String SELECT_RESSOURCE = "select * from jiveressource where id=?";
	private static final String LOAD_RESSOURCE = "select * from jiveressource where ressourceid=?";
	private static final String DELETE_RESSOURCE = "delete from jiveressource where ressourceid=?";
	private static final String DELETE_JOINTURE_RESSOURCE = "delete from jiveassocress where ressourceid=?";
        

  /**
   * Supprime la ressource associee a un message,
   *      puis recharge la fenetre appelante.
   *
   * @param request
   * @param response
   * @exception  javax.servlet.ServletException
   * @exception  java.io.IOException
   */
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
		

		int lOid = 0;
		// A missing or non-numeric "id" makes parseInt throw NumberFormatException out of doGet
		// before any connection is taken.
		int idMessage = Integer.parseInt(request.getParameter("id"));
		int idRessource = 0;
		
		System.out.println ("ca passe "+idMessage);
    //recuperation de la source de donnee
    Connection con = getConnection();
    if(con == null)
      return;
		try
		{
			PreparedStatement pstmt_load_ressource = null;
			// With auto-commit off, both deletes are committed together by con.commit(), or undone
			// together by the rollback in the catch block.
			con.setAutoCommit(false);
			pstmt_load_ressource = con.prepareStatement(SELECT_JOINTURE_RESSOURCE);
			pstmt_load_ressource.setInt(1,idMessage);
			ResultSet rs = pstmt_load_ressource.executeQuery();
			System.out.println ("1");
			if(!rs.next())
			{
				System.err.println("erreur pour la recuperation de l'id de la ressource");
			}
			// Only the first association row for the message is used; when rs.next() returned
			// false, the miss is only logged and the code still goes on to read this column.
			idRessource = rs.getInt("ressourceid");
			pstmt_load_ressource.close();
			//recuperation de la ressource dans jiveressource
			pstmt_load_ressource = con.prepareStatement(LOAD_RESSOURCE);
			pstmt_load_ressource.setInt(1,idRessource);
			rs = pstmt_load_ressource.executeQuery();
			System.out.println ("2");
			if (!rs.next())
			{
				System.err.println("erreur pour la recuperation de l'id du LO");
			}
			// The "contenu" column is read as an int into lOid, which is used only in the error
			// message of the catch block.
			lOid = rs.getInt("contenu");
			pstmt_load_ressource.close();
			//effacement de la ressource et de sa jointure
			System.out.println ("3");
			PreparedStatement pstmt_effacer = con.prepareStatement(DELETE_RESSOURCE);
			pstmt_effacer.setInt(1,idRessource);
			pstmt_effacer.executeUpdate();
			pstmt_effacer.close();

			System.out.println ("4");
			// Association rows are deleted by resource id, not by idMessage, so every post linked
			// to this resource loses the link.
			pstmt_effacer = con.prepareStatement(DELETE_JOINTURE_RESSOURCE);
			pstmt_effacer.setInt(1,idRessource);
			pstmt_effacer.executeUpdate();
			pstmt_effacer.close();
			con.commit();
		}
		catch (Exception e ) {
			// A failing rollback is ignored so that the original exception's stack trace is still
			// printed.
			try { con.rollback(); } catch ( Exception ee ) {}
			e.printStackTrace();
			System.err.println("pb effacage de la ressource : "+lOid);
		}
		finally
		{
			freeConnection(con);
		}
		System.out.println ("5");
		// The page is written whether or not the deletion succeeded; its onLoad reloads the opener
		// window and then closes this one.
		PrintWriter out = response.getWriter();
		out.println("<html><BODY onLoad=\"window.opener.location.reload();self.close();\"></body></html>");
		out.flush();
		out.close();
  }
}
