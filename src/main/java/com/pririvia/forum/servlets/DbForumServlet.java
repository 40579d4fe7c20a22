package com.pririvia.forum.servlets;

import fr.quanenix.adae.cybeo.common.servlets.HttpServletSGBD;
import fr.quanenix.adae.cybeo.common.util.BlobManager;
import fr.quanenix.adae.cybeo1.ConstantesMetier;
import fr.quanenix.adae.cybeo1.RessourcesInfos;
import fr.quanenix.adae.cybeo1.ZoneImage;
import fr.quanenix.adae.cybeo1.ZoneRessource;

import java.awt.Dimension;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet d'affichage des ressources pour un message dans le forum
 */

public class DbForumServlet extends HttpServletSGBD
{
	private static final String SAVE_RESSOURCE = "insert into jiveressource (ressourceid,contenu,nom,type,taille,hauteur,largeur) values(?,?,?,?,?,?,?)";
	private static final String ID_RESSOURCE = "select nextval('jiveressource_ressourceid_seq')";
    private static final String SAVE_JOINTURE_RESSOURCE = "insert into jiveassocress (postid,ressourceid,type) values(?,?,?)";
    private static final String SELECT_RESSOURCE = "select * from jiveressource where id=?";
    private static final String LOAD_RESSOURCE = "select * from jiveressource where ressourceid=?";
    private static final int Xmax = 320; //Xmax = Largeur maximale de l'image
    private static final int Ymax = 200; //Ymax = Hauteur maximale de l'image
    
    private String attachement = "";
        
    /**
     * Recupere une ressource (fichier ou lien)
     *      et l'envoie sur le flux de sortie.
     *
     * @param request
     * @param response
     * @exception  javax.servlet.ServletException
     * @exception  java.io.IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
		int type = -1;
		int iIdRessource = -1;
		String typeRenvoie = "";
		try
		{
			// A missing or non-numeric id raises NumberFormatException, so the request ends with
			// no body and no connection taken.
			iIdRessource = Integer.parseInt(request.getParameter("idressource"));
			typeRenvoie = request.getParameter("type");
		}
		catch (NumberFormatException e)
		{
			System.err.println("DbForumServlet.doGet : pb = "+e.toString());
			return;
		}
		//Recupere la locale
		Locale oLocale = new Locale("en", "GB");
		// Passing false keeps this request from creating a session. Without a session the en_GB
		// default stays.
		HttpSession oHttpSession = request.getSession(false);
		if (oHttpSession != null)
			oLocale = (Locale) oHttpSession.getAttribute("org.apache.struts.action.LOCALE");
			
        //recuperation de la source de donnee
        Connection con = getConnection();
        if(con == null)
            return;

        // fichier streams the raw content and lien writes an HTML fragment. Any other value only
        // releases the connection below.
        if("fichier".equals(typeRenvoie))
		{
			PreparedStatement pstmt_load_ressource = null;
			try
			{
				pstmt_load_ressource = con.prepareStatement(LOAD_RESSOURCE);
			}
			catch (Exception e)
			{
				System.err.println("DbForumServlet.doGet : pb = "+e.toString());
				return;
			}
				
			try
			{
				//pas besoin de transaction, on recupere que des donnes binaires
				pstmt_load_ressource.clearParameters();
				pstmt_load_ressource.setInt(1, iIdRessource);
				ResultSet rs = pstmt_load_ressource.executeQuery();
				if (!rs.next())
				{
					System.err.println("DbForumServlet.doGet : pas de ressource id "+iIdRessource);
					freeConnection(con);
					return;
				}
				attachement = rs.getString("nom");
				type = rs.getInt("type");
				//Et on positionne l'entete Http du type de Data sur cette reponse
				response.setContentType(ConstantesMetier.MIME_TYPES[type]);
				BlobManager.destockeBlob(rs, "contenu", response.getOutputStream());
				rs.close();
				pstmt_load_ressource.close();
			}
			catch (SQLException e)
			{
				System.err.println("DbForumServlet.doGet : pb = "+e.toString());
				freeConnection(con);
				return;
			}
			catch (IOException e)
			{
				freeConnection(con);
				throw e;
			}
        }
        
        if("lien".equals(typeRenvoie))
        {
					String retour = getZoneRessource(oLocale,iIdRessource,con);
					PrintWriter out = new PrintWriter(response.getOutputStream());
					out.println(retour);
					out.flush();
					out.close();
        }//fin recuperation lien
				// Also reached after a successful file stream, which releases its connection here.
				freeConnection(con);
      }

	/**
	 * methode qui cree la zone de ressources
	 */
	public String getZoneRessource(Locale oLocale, int idRessource, Connection con)
	{
		String sResult = "";
		try
		{
			PreparedStatement pstmt_load_ressource = con.prepareStatement(LOAD_RESSOURCE);
			pstmt_load_ressource.setInt(1, idRessource);
			ResultSet res = pstmt_load_ressource.executeQuery();
			if (res.next())
			{
				int type = res.getInt("type");
				String nom = res.getString("nom");
				attachement = nom;
				int taille =  res.getInt("taille");
				int hauteur =  res.getInt("hauteur");
				int largeur =  res.getInt("largeur");
				// Only images under 200 KB (204800 bytes) are shown inline with scaled dimensions.
				// Anything else is rendered as a resource link.
				if(RessourcesInfos.isImage(type) && taille < 200*1024)
				{
					Dimension laDim = calculTailleImage(largeur,hauteur);
					ZoneImage laZoneImage = new ZoneImage(oLocale,1,res.getString("commentaire"),5,laDim.height,laDim.width);
					// The URL points back at this servlet with type=fichier, so the browser
					// fetches the bytes through doGet.
					String urlImage = "../DbForumServlet?idressource="+idRessource+"&type=fichier";
					String urlOnClick=urlImage;
					sResult = laZoneImage.toString(urlImage,urlOnClick);
				}
				else
				{
					String leCommentaire = "";
					// The label falls back from the comment to the file name, then to an empty
					// string.
					if(res.getString("commentaire") != null)
						leCommentaire = res.getString("commentaire");
					else if (res.getString("nom") != null)
						leCommentaire = res.getString("nom");
					ZoneRessource laZoneRess = new ZoneRessource(oLocale,-1,res.getInt("type"),res.getInt("taille"),leCommentaire,res.getInt("hauteur"),res.getInt("largeur"));
					String urlRess = "../DbForumServlet?idressource="+idRessource+"&type=fichier";
					sResult = laZoneRess.toString(urlRess);
				}
			}
		}
		catch (Exception e)
		{
			// On any failure the method returns an empty string.
			e.printStackTrace();
		}
		return sResult;
	}
	/**
	 *	Methode permettant de calculer les dimensions de l'image.
	 * Ces dimensions ne doivent pas depasser une largeur de 320 pixels
	 * et une hauteur de 200 pixels.
	 */
	public static Dimension calculTailleImage(int X, int Y)
	{
			Dimension laDimension = new Dimension();
			// Les differents coefficients de reduction
			double coeffX=1D*Y/X; //coefficient de réduction epour la largeur
			double coeffY=1D*X/Y; //coefficient de réduction pour la hauteur
			//Calcul des dimensions apres reduction
			if(X>Xmax)
			{
				X = Xmax;
				// Example: 640x400 gives coeffX 0.625, so the width becomes 320 and the height
				// round(320*0.625)=200, which passes the next test.
				Y = (int) Math.round(Xmax*coeffX);
			}
			//pourquoi on refait un test car on ne sait jamais il se peut que
			//l'image soit + haution que +large
			if(Y>Ymax)
			{

				// Both coefficients come from the original ratio, so this second pass keeps the
				// proportions. Example: 400x800 becomes 320x640 above, then 100x200 here.
				X = (int) Math.round(Ymax*coeffY);
				Y = Ymax;
			}
			laDimension.setSize(X,Y);
			return laDimension;
	}
	
}
