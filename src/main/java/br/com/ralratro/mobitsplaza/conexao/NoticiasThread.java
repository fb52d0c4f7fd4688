/*
 * Downloads the news RSS feed on a background thread, parses it into a list of News and posts that
 * list to a UI Handler. run creates a fresh NoticiasXmlHandler, whose fetch opens the connection
 * and feeds the stream to the SAX parser; the parser's callbacks fill News objects as item
 * elements close. Whatever happens, run sets errorCode and then sends one message whose obj is the
 * list, or null when an exception was caught.
 */
package br.com.ralratro.mobitsplaza.conexao;

import android.os.Handler;
import android.os.Message;

import br.com.ralratro.mobitsplaza.RalratroPlazaApplication;
import br.com.ralratro.mobitsplaza.model.News;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NoticiasThread extends Thread {

  private Handler handler;
  private int errorCode;
  private boolean cancelled = false;

  public NoticiasThread( Handler uiHandler ) {
    handler = uiHandler;
    errorCode = 0;
  }

  /**
   * Posts exactly one message per run. A null obj means the fetch failed, and getErrorCode holds
   * the code.
   */
  private void deliver( List<News> respNoticias ) {
    Message msg = handler.obtainMessage();
    msg.obj = respNoticias;
    handler.sendMessage( msg );
  }

  /**
   * Codigo de erro da ultima execucao (0 em caso de sucesso).
   */
  public int getErrorCode() {
    return errorCode;
  }

  protected String getUrl() {
    StringBuffer buff = new StringBuffer();
    buff.append( HttpTask.getBaseUrl() );
    buff.append( "/noticias.xml" );
    return buff.toString();
  }

  public void startFetch() {
    // Thread.start may be called only once, so a second startFetch throws
    // IllegalThreadStateException; each fetch needs a new NoticiasThread.
    start();
  }

  public boolean isCancelled() {
    return cancelled;
  }

  @Override
  public void run() {
    List<News> respNoticias = null;
    try {
      // A new handler per run starts with an empty list and a zero item counter.
      NoticiasXmlHandler handler = new NoticiasXmlHandler();
      respNoticias = ( List<News> ) handler.fetch( getUrl() );
      errorCode = 0;
    } catch ( SAXException e ) {
      e.printStackTrace();
      errorCode = -700;
    } catch ( FileNotFoundException e ) {
      e.printStackTrace();
      errorCode = -1002;
    } catch ( MalformedURLException e ) {
      e.printStackTrace();
      errorCode = -600;
    } catch ( ParserConfigurationException e ) {
      e.printStackTrace();
      errorCode = -700;
    } catch ( IOException e ) {
      e.printStackTrace();
      errorCode = -500;
    } catch ( Exception e ) {
      e.printStackTrace();
      errorCode = -500;
    }
    this.deliver( respNoticias );
  }

  public void cancel() {
    cancelled = true;
  }

  public static class NoticiasXmlHandler extends DefaultHandler {
    private List<News> noticias = new ArrayList<News>();
    private StringBuffer stb = new StringBuffer();
    private boolean item = false;
    private News noticia = new News();
    private int i = 0;

    public Object fetch( String urlCompleta ) throws IOException,
        ParserConfigurationException, SAXException {
      SAXParserFactory saxpf = SAXParserFactory.newInstance();
      // The handler matches local names (e.g. "encoded" of content:encoded). Android's parser
      // reports them by default; other parsers only when namespace-aware.
      saxpf.setNamespaceAware( true );
      SAXParser sp = saxpf.newSAXParser();

      URL url = new URL( urlCompleta );

      HttpURLConnection conn = ( HttpURLConnection ) url.openConnection();

      if ( conn == null ) {
        throw new MalformedURLException( "URL retornou conexão nula." );
      }

      conn.setUseCaches( true );
      conn.setRequestProperty( RalratroPlazaApplication.getApiKeyName(),
          RalratroPlazaApplication.getServerApiKey() );
      // sem rede, usa o cache com ate 28 dias
      if ( !RalratroPlazaApplication.isNetworkConnected() ) {
        // setRequestProperty replaces earlier Cache-Control values and addRequestProperty appends,
        // so both directives are sent. max-stale is 60*60*24*28 = 2419200 seconds.
        conn.setRequestProperty( "Cache-Control", "only-if-cached" );
        conn.addRequestProperty( "Cache-Control", "max-stale=" + (60*60*24*28) );
      }

      // The inner finally closes the stream, and the outer one disconnects even when
      // getInputStream or parsing throws.
      try {
        BufferedInputStream bfs = new BufferedInputStream( conn.getInputStream(), 8192 );
        try {
          sp.parse( bfs, this );
        } finally {
          bfs.close();
        }
      } finally {
        conn.disconnect();
      }
      // Returns the handler's own list, so each handler instance should fetch only once; a second
      // fetch would append to the same list.
      return noticias;
    }

    @Override
    public void characters( char[] ch, int start, int length )
        throws SAXException {
      // SAX may split one text node across several characters calls, so text is appended here and
      // cleared only in startElement.
      stb.append( new String( ch, start, length ) );
    }

    @Override
    public void endElement( String uri, String localName, String name )
        throws SAXException {
      if ( localName.equalsIgnoreCase( "title" ) ) {
        // Fields are taken only inside an item, which keeps channel-level title, description and
        // link before the first item out of the results.
        if ( item && i <= 15 ) {
          noticia.setTitle( stb.toString() );
        }
      } else if ( localName.equalsIgnoreCase( "introductionImage" ) ) {
        if ( item && i <= 15 ) {
          noticia.setImageUrl( stb.toString() );
        }
      } else if ( localName.equalsIgnoreCase( "description" ) ) {
        if ( item && i <= 15 ) {
          noticia.setDescription( stb.toString() );
        }
      } else if ( localName.equalsIgnoreCase( "encoded" ) ) {
        if ( item && i <= 15 ) {
          noticia.setContent( stb.toString() );
        }
      } else if ( localName.equalsIgnoreCase( "pubDate" ) ) {
        if ( item && i <= 15 ) {
          Date d = null;
          // Locale.US lets English day and month names parse whatever the device locale is. An
          // unparseable date is printed and stored as null.
          SimpleDateFormat sdf = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss Z", Locale.US );
          try {
            d = sdf.parse( stb.toString() );
          } catch ( ParseException e ) {
            e.printStackTrace();
          }
          noticia.setDate( d );
        }
      } else if ( localName.equalsIgnoreCase( "link" ) ) {
        if ( item && i <= 15 ) {
          noticia.setLink( stb.toString() );
        }
      }

      // i starts at 0 and the check is i <= 15, so at most 16 items are kept. After the sixteenth,
      // i becomes 16, and later items are neither filled nor added.
      if ( localName.equalsIgnoreCase( "item" ) && item && i <= 15 ) {
        noticias.add( noticia );
        noticia = new News();
        i++;
      }
    }

    @Override
    public void startElement( String uri, String localName, String name,
        Attributes attributes ) throws SAXException {
      stb = new StringBuffer();
      if ( localName.equalsIgnoreCase( "item" ) ) {
        item = true;
      }
    }
  }
}
