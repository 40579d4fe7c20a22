/*
 * Drives DbForumServlet and DbForumServletModif without a servlet container: setUp loads three
 * resources as PostgreSQL large objects, and get fakes request and response with dynamic proxies
 * so each test compares the body and content type produced. The tests cover streaming a file, the
 * link or thumbnail zones, image resizing and deleting a resource.
 */
package com.pririvia.forum.servlets;

import static com.pririvia.forum.database.TestDatabase.execute;
import static com.pririvia.forum.database.TestDatabase.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pririvia.forum.database.TestDatabase;

import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;

public class DbForumServletTest
{
    private String m_sContentType;
    /**
     * Collects the bytes of every get call, so a test calling get twice must reset it in between.
     */
    private final ByteArrayOutputStream m_oBody = new ByteArrayOutputStream();
    /** vrai : le client est parti, l'ecriture de la reponse echoue */
    private boolean m_bBroken;

    @Before
    public void setUp() throws Exception
    {
        TestDatabase.reset();
        // lo_from_bytea(0, ...) lets the server pick the large object's oid; type 1 later shows as
        // text/plain and type 10 as image/png; resources 1 and 2 are linked to posts 50 and 51,
        // resource 3 to none.
        execute("insert into jiveressource (ressourceid, contenu, nom, type, taille, hauteur, largeur, commentaire) values"
            + " (1, lo_from_bytea(0, 'Bonjour'), 'a.txt', 1, 2150, 0, 0, 'Le cours'),"
            + " (2, lo_from_bytea(0, 'PNG'), 'b.png', 10, 3, 400, 640, null),"
            + " (3, lo_from_bytea(0, 'PNG'), 'c.png', 10, 300000, 400, 640, null);"
            + " insert into jiveassocress values (50, 1, 0), (51, 2, 0)");
    }

    /** Appelle doGet avec ces parametres ; la reponse va dans m_sContentType et m_oBody */
    private String get(HttpServlet oServlet, Map<String, String> oParams) throws Exception
    {
        // Only getParameter and getMethod answer; returning GET makes HttpServlet.service dispatch
        // to doGet, and every other call yields null.
        HttpServletRequest oRequest = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletRequest.class}, (p, m, a) ->
                "getParameter".equals(m.getName()) ? oParams.get(a[0]) : "getMethod".equals(m.getName()) ? "GET" : null);
        ServletOutputStream oOut = new ServletOutputStream()
        {
            public void write(int b) throws IOException
            {
                if (m_bBroken)
                {
                    throw new IOException("client parti");
                }
                m_oBody.write(b);
            }

            public boolean isReady()
            {
                return true;
            }

            public void setWriteListener(WriteListener oListener)
            {
            }
        };
        HttpServletResponse oResponse = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {HttpServletResponse.class}, (p, m, a) ->
            {
                if ("setContentType".equals(m.getName()))
                {
                    m_sContentType = (String) a[0];
                }
                // getWriter wraps the same stream as getOutputStream, so output written either way
                // is captured.
                return "getOutputStream".equals(m.getName()) ? oOut : "getWriter".equals(m.getName()) ? new PrintWriter(oOut) : null;
            });
        oServlet.service(oRequest, oResponse);
        return m_oBody.toString().trim();
    }

    @Test
    public void file() throws Exception
    {
        assertEquals("Bonjour", get(new DbForumServlet(), Map.of("idressource", "1", "type", "fichier")));
        assertEquals("text/plain", m_sContentType);

        Connection[] aCon = new Connection[1];
        m_bBroken = true;
        // With writes failing the IOException must escape, and the subclass keeps the connection
        // it took so the test can check it was closed anyway.
        assertThrows(IOException.class, () -> get(new DbForumServlet()
        {
            protected Connection getConnection()
            {
                return aCon[0] = super.getConnection();
            }
        }, Map.of("idressource", "1", "type", "fichier")));
        assertTrue(aCon[0].isClosed());
    }

    @Test
    public void missingFileSendsNothing() throws Exception
    {
        // Id 9 does not exist: nothing is written and the content type is never set.
        assertEquals("", get(new DbForumServlet(), Map.of("idressource", "9", "type", "fichier")));
        assertNull(m_sContentType);
    }

    @Test
    public void zones() throws Exception
    {
        // The size in Ko is bytes divided by 1024 with at most one decimal: 2150 / 1024 = 2.099
        // prints 2.1.
        assertEquals("<a href=\"../DbForumServlet?idressource=1&amp;type=fichier\" type=\"text/plain\" target=\"_blank\">Le cours</a> (2.1 Ko)",
            get(new DbForumServlet(), Map.of("idressource", "1", "type", "lien")));
        m_oBody.reset();
        // A 3-byte 640 by 400 image is shown inline at 320 by 200 inside a link to the file,
        // without a type attribute.
        assertEquals("<a href=\"../DbForumServlet?idressource=2&amp;type=fichier\" target=\"_blank\"><img src=\"../DbForumServlet?idressource=2&amp;type=fichier\""
            + " height=\"200\" width=\"320\" border=\"1\" hspace=\"5\" alt=\"\"></a>", get(new DbForumServlet(), Map.of("idressource", "2", "type", "lien")));
        m_oBody.reset();
        // Same dimensions but 300000 bytes gives a plain link labelled with the file name, since
        // the comment is null; 300000 / 1024 = 292.97 prints 293.
        assertEquals("<a href=\"../DbForumServlet?idressource=3&amp;type=fichier\" type=\"image/png\" target=\"_blank\">c.png</a> (293 Ko)",
            get(new DbForumServlet(), Map.of("idressource", "3", "type", "lien")));
    }

    @Test
    public void imageSize()
    {
        // The first two pairs come back halved on both sides, while 300 by 150 is returned
        // unchanged.
        assertEquals(new Dimension(320, 50), DbForumServlet.calculTailleImage(640, 100));
        assertEquals(new Dimension(50, 200), DbForumServlet.calculTailleImage(100, 400));
        assertEquals(new Dimension(300, 150), DbForumServlet.calculTailleImage(300, 150));
    }

    @Test
    public void deleteRessource() throws Exception
    {
        assertEquals("<html><BODY onLoad=\"window.opener.location.reload();self.close();\"></body></html>",
            get(new DbForumServletModif(), Map.of("id", "51")));
        // Id 51 is resource 2's association; afterwards only resource 1 with post 50 remains below
        // id 3, so resource 2 is gone.
        assertEquals("1|50", rows("select r.ressourceid, postid from jiveressource r left join jiveassocress a on a.ressourceid = r.ressourceid where r.ressourceid < 3"));
    }
}
