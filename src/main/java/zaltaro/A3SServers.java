/*
 * Parses an XML list of servers into A3SServer records and can reorder them so servers with
 * negative status come last and the rest run from fewest to most connected clients. Only servers
 * with status 0 have their client and frame counts read; the rest keep zero for those values.
 */
package zaltaro;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

//	A3SServers class
//	サーバー群に関する情報を管理するクラス
public class A3SServers
{
	/**
	 * Read-only record of one server; the four-argument constructor leaves the three load counts
	 * at 0.
	 */
	public class A3SServer
	{
		private String id = "";
		private String ip = "";
		private int port = 0;
		private int status = -1;		// サーバー状態 負値:ダウンしている
		private int clientcount = 0;	// サーバーに接続しているクライアント数
		private int clientmax = 0;		// サーバーに接続可能な最大クライアント数
		private int framecount = 0;		// サーバーで動作中のフレーム数

		public A3SServer(String id, String ip, int port, int status)
		{
			this.id = id;
			this.ip = ip;
			this.port = port;
			this.status = status;
		}

		public A3SServer(String id, String ip, int port, int status, int clientcount, int clientmax, int framecount)
		{
			this(id, ip, port, status);
			this.clientcount = clientcount;
			this.clientmax = clientmax;
			this.framecount = framecount;
		}

		public String getID() { return id; }
		public String getIp() { return ip; }
		public int getPort() { return port; }
		public int getStatus() { return status; }
		public int getClientCount() { return clientcount; }
		public int getClientMax() { return clientmax; }
		public int getFrameCount() { return framecount; }
	}

	private ArrayList<A3SServer> dataArray;

	public A3SServers()
	{
		dataArray = new ArrayList<A3SServer>();
	}

	public A3SServers(String src) 
	{
		this();
		// A null source yields an empty list.
		if (src != null)
		{
			try
			{
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(new ByteArrayInputStream(src.getBytes()), "utf-8");

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						if (xpp.getName().equals("A3SServers")) {}
						else if (xpp.getName().equals("A3SServer"))
						{
							String id = xpp.getAttributeValue(null, "id");
							String ip = xpp.getAttributeValue(null, "globalip");
							// Integer.parseInt throws NumberFormatException on a missing or
							// non-numeric attribute; that exception is not among those caught
							// below, so it propagates out of the constructor.
							int port = Integer.parseInt(xpp.getAttributeValue(null, "globalport"));
							int status = Integer.parseInt(xpp.getAttributeValue(null, "status"));
							// Load counts are read only when status is 0; any other status,
							// positive ones included, keeps them at 0.
							if (status != 0) dataArray.add(new A3SServer(id, ip, port, status));
							else
							{
								int clientcount = Integer.parseInt(xpp.getAttributeValue(null, "clientcount"));
								int clientmax = Integer.parseInt(xpp.getAttributeValue(null, "clientmax"));
								int framecount = Integer.parseInt(xpp.getAttributeValue(null, "framecount"));
								dataArray.add(new A3SServer(id, ip, port, status, clientcount, clientmax, framecount));
							}
						}
					}
					eventType = xpp.next();
				}
			}
			catch (XmlPullParserException e)
			{
				// Servers parsed before the error stay in the list.
				Log.e("XmlPullParserException", "Xml is invalid @ load xml");
			}
			catch (IOException e)
			{
				Log.e("IOException", "IO exception occurs @ load xml");
			}
		}
	}

	public A3SServer get(int pos) { return dataArray.get(pos); }
	public int size() { return dataArray.size(); }
	/**
	 * Collections.sort is stable, so servers that compare equal, such as two down ones, keep their
	 * parsed order.
	 */
	public void sort() { Collections.sort(dataArray, new A3SServerComparator()); }

	public class A3SServerComparator implements Comparator<A3SServer>
	{
		/**
		 * Two down servers tie at 0, and a single down one gets 100 or -100 to push it after the
		 * other; among running servers, client counts 3 and 7 give -4, so the one with 3 sorts
		 * first.
		 */
		@Override
		public int compare(A3SServer server1, A3SServer server2)
		{
			// ステータス値の低い（ダウンしている）サーバーは最下位
			if (server1.getStatus() < 0) return server2.getStatus() < 0 ? 0 : 100;
			if (server2.getStatus() < 0) return -100;
			// 低負荷順
			return server1.getClientCount() - server2.getClientCount();
		}
	}
}
