/*
 * Static helpers for the agent applet: looking up the app server host, reading text from a URL,
 * and formatting times. getServerIp reads the host attribute of the single data element in ip.jsp
 * beside the code base, and readFile loads a URL as newline-joined text; both log failures and
 * return null instead of throwing. The two duration helpers turn a count of seconds into an
 * elapsed-time string.
 */
package com.privevel.cti.utils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Applet utility. Always get all configuration 
 * from this class please.
 * 
 * 
 */
public class AppletUtility
{
	private static Logger log = Logger.getLogger(AppletUtility.class);

	
	/**
	 * Based on the server URL from where applet is started,
	 * get the IP of app server.
	 * This is achieved from one of the JSP running on server
	 * @param codeBaseUrl
	 */
	public static String getServerIp(URL codeBaseUrl)
	{
		
		try
		{log.debug("codeBaseUrl "+codeBaseUrl.getHost()+" "+codeBaseUrl);
			// The code base is joined to ip.jsp with no separator, so it must end in a slash for
			// the page to resolve beside the applet.
			URL url = new URL(codeBaseUrl+"ip.jsp");
			URLConnection urlConn = url.openConnection();
			urlConn.setDoInput(true);
			// Disabling caches makes each call fetch the page again rather than reuse a stored
			// reply.
			urlConn.setUseCaches(false);
			DocumentBuilderFactory builderFct = DocumentBuilderFactory.newInstance();
			try (DataInputStream dis = new DataInputStream (urlConn.getInputStream())) {
				// keep external entities and DTDs out of the parsed response
				builderFct.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFct.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				builderFct.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				builderFct.setExpandEntityReferences(false);
				DocumentBuilder db = builderFct.newDocumentBuilder();
				Document doc = db.parse(dis);
				NodeList list = doc.getElementsByTagName("data");
				// Exactly one data element is accepted; none or several is treated as a corrupt
				// reply and yields null.
				if(list == null || list.getLength() != 1) {
					  log.error("ip file that gives server ip is corrupted.)");
					  return null;
				}
				Node node = list.item(0);
				NamedNodeMap map = node.getAttributes();
				node= map.getNamedItem("host");
				if(node == null) {
					 log.error("ip file that gives server ip is corrupted.)");
					  return null;
				}
				return map.getNamedItem("host").getNodeValue();
			} catch (SAXException e) {
				log.error(e);
				 log.error("ip file that gives server ip is corrupted.)");
				  return null;
			} catch (ParserConfigurationException e) {
				log.error(e);
				 log.error("ip file that gives server ip is corrupted.)");
				  return null;
			}
		}
		catch (MalformedURLException mue)
		{
			log.error(mue);
		}
		catch (IOException ioe)
		{
			log.error(ioe);
		}
		// A malformed URL or an I/O failure is logged and also ends here with null.
		return null;

	}

	
	/**
	 * Read a SQL file from File name
	 * @param fileName - actually URL 
	 */
	public static String readFile(String fileName)
	{
		
		URL url = null;
		try {
			// The argument must be an absolute URL; a plain file path throws MalformedURLException
			// here and gives null.
			url = new URL(fileName);
		} catch (MalformedURLException e1) {
			log.error("Unable to read sql "+fileName);
			return null;
		}
		log.info("Going to read "+ url);
		try (InputStream in = url.openStream())
		{
				  // No charset is given, so the platform default encoding decodes the bytes.
				  BufferedReader dis = new BufferedReader(new InputStreamReader(in));
				 
			      StringBuffer  fBuf= new StringBuffer();
			      String line="";
			      while ((line = dis.readLine()) != null) {
			    	  // Every line, the last included, gets a trailing LF, since readLine strips
			    	  // CR, LF or CRLF endings; an empty resource returns an empty string.
			    	  fBuf.append(line+"\n");
			      }
			    
			      String retVal = fBuf.toString();
			      if(log.isDebugEnabled()) {
			    	  log.debug(retVal);
			      }
			      return retVal;
		}
		catch (Exception e)
		{
			log.error("Unable to read sql "+fileName);
			return null;
		}
	}
	
	/**
	 * Digits and colons are not pattern letters, so the time part is the literal text 00:00:01
	 * whatever the current time.
	 */
	public final static SimpleDateFormat SDF_MORNING = new SimpleDateFormat("MM-dd-yyyy 00:00:01");
	public final static SimpleDateFormat NOW = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
	
	public static String getTodayDate() {
		 final Calendar cal = Calendar.getInstance();
		 return SDF_MORNING.format(cal.getTime());
	}

	public static String getNowMinus(int minutes) {
		final Calendar cal = Calendar.getInstance();
		  cal.add (Calendar.MINUTE, -minutes);
		 return NOW.format(cal.getTime());
	}
	
	public static String getNow() {
		final Calendar cal = Calendar.getInstance();
		return NOW.format(cal.getTime());
	}
	
	
	public static String toDateString(int iValue)
	{
		Calendar cc = Calendar.getInstance();
		cc.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The value counts seconds; widening to long before multiplying keeps values above 2147483
		// from overflowing int. The GMT zone keeps the local offset out of the fields read below.
		cc.setTime(new Date((long) iValue * 1000));
		StringBuffer buffer = new StringBuffer();
		DecimalFormat df2 = new DecimalFormat("00");
		
		// Day of year minus one gives whole elapsed days, shown only after a full day: 3725 gives
		// 01:02:05, and 90061 gives 1:01:01:01.
		if (cc.get(Calendar.DAY_OF_YEAR) > 1)
		{
			buffer.append((cc.get(Calendar.DAY_OF_YEAR)-1));
			buffer.append(":");
		}
		buffer.append(df2.format(cc.get(Calendar.HOUR_OF_DAY)));
		buffer.append(":");
		buffer.append(df2.format(cc.get(Calendar.MINUTE)));
		buffer.append(":");
		buffer.append(df2.format(cc.get(Calendar.SECOND)));
		return buffer.toString();
	}
	
	
	/**
	 * this function is used to recalculate the secs into HH:MM:SS format
	 * @return String value.
	 */
	public static String secondsCoversion(String secs){
		int milliseconds=0;
		try{
			int seconds =Integer.parseInt(secs); 
			milliseconds = seconds * 1000;
			// Hours are not wrapped at 24, so 90061 seconds splits into 25 1 1 and becomes
			// 25:01:01, and 3725 becomes 1 2 5 and then 01:02:05.
			String[] values = DurationFormatUtils.formatDuration(milliseconds, "H m s").split(" ");
			String hr = values[0].length() == 1 ? "0"+values[0]: values[0];
			String mts = values[1].length() == 1 ? "0"+values[1]: values[1];
			String sec = values[2].length() == 1 ? "0"+values[2]: values[2];
			return hr+":"+mts+":"+sec;
		}catch(Exception e){
			e.printStackTrace();
		}
		// Reached only when parsing or formatting fails, for example on non-numeric input; the
		// caller gets its argument back unchanged.
		return secs;
	}

}
