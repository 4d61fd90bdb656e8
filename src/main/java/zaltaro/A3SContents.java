/*
 * Keeps an ordered list of content entries with header attributes (id, title, author), filled by
 * parsing an XML string and written back as XML to the app-private file named by file. The parsing
 * constructor builds one A3SContent per closed A3SContent element. insert and remove change the
 * list and then rewrite the whole file through save, while clear empties the list and deletes the
 * file. Each entry loads its image lazily, trying internal storage, then HTTP, then a bundled
 * fallback drawable.
 */
package zaltaro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import belsato.client.R;

//	A3SContents class
//	提供コンテンツの情報を管理するクラス
public class A3SContents
{
	/**
	 * One content entry; the parser in the enclosing class assigns its private fields directly,
	 * and save reads them back through the getters.
	 */
	public class A3SContent
	{
		private String id = "";
		private String title = "";
		private String image = "";
		private String description = "";
		private String copyright = "";
		private String date = "";
		/**
		 * Neither the parser nor save reads or writes this flag.
		 */
		private boolean isNew = false;

		/**
		 * Cache for getBitmap; once set, even to a fallback drawable, it is returned without any
		 * further loading.
		 */
		private Bitmap bitmap = null;
		
		public String getID() { return id; }
		public String getTitle() { return title; }
		public String getImage() { return image; }
		public String getDescription() { return description; }
		public String getCopyright() { return copyright; }
		public String getDate() { return date; }
		public boolean getIsNew() { return isNew; }
		
		public Bitmap getBitmap(Context context)
		{
			// Loading runs only while the cache is empty, so a failed download is cached as the
			// download_failed image and later calls do not retry it.
			if (bitmap == null)
			{
				// An empty image name means the entry has no picture, so it gets the noimage
				// drawable and no file or network access happens.
				if (image.equals("")) bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.noimage);
				else
				{
					// The image value is tried as an internal file name first; if that yields
					// null, it is appended as the id query parameter, so image "abc" requests a
					// URL ending in id=abc.
					bitmap = FileManager.OpenAsBitmap(context, image, FileManager.LOCATION_INTERNAL);
					if (bitmap == null) bitmap = FileManager.OpenAsBitmap(context, "http://server.example/contents/api.php?cmd=getcontentimage&id=" + image, FileManager.LOCATION_HTTP);
					if (bitmap == null) bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.download_failed);
				}
			}
			return bitmap;
		}

		/**
		 * Each setter calls toString() on its argument, so passing null throws
		 * NullPointerException.
		 */
		public void setID(String id) { this.id = id.toString(); }
		public void setTitle(String title) { this.title = title.toString(); }
		public void setImage(String image) { this.image = image.toString(); }
		public void setDescription(String description) { this.description = description.toString(); }
		public void setCopyright(String copyright) { this.copyright = copyright.toString(); }
		public void setDate(String date) { this.date = date.toString(); }
	}

	/**
	 * Entries in display order; add puts each new one at index 0, so the newest comes first.
	 */
	private ArrayList<A3SContent> dataArray;
	
	private Context context = null;
	/**
	 * Name of the app-private file that save writes and clear deletes; it stays empty when the
	 * context-only constructor is used.
	 */
	private String file = "";
	private String id = "";
	private String title = "";
	private String author = "";

	public A3SContents(Context context) 
	{
		this.context = context;
		dataArray = new ArrayList<A3SContent>();
	}

	public A3SContents(Context context, String file, String src) 
	{
		this(context);
		this.file = file;
		
		// A null source leaves an empty list with the default header values.
		if (src != null)
		{
			// Entry being built between an A3SContent start tag and its end tag; it is null
			// outside one, so child tags found there are ignored.
			A3SContent data = null;
			try
			{
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(new ByteArrayInputStream(src.getBytes()), "utf-8");

				int eventType = xpp.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT)
				{
					if (eventType == XmlPullParser.START_TAG)
					{
						if (xpp.getName().equals("A3SContents"))
						{
							id = xpp.getAttributeValue(null, "id");
							if (id == null) id = "";
							title = xpp.getAttributeValue(null, "title");
							// A missing or empty title becomes "<no title>", which save writes
							// escaped so it parses back unchanged.
							if (title == null || title.equals("")) title = "<no title>";
							author = xpp.getAttributeValue(null, "author");
							if (author == null) author = "";
						}
						else if (xpp.getName().equals("A3SContent"))
						{
							data = new A3SContent();
							data.id = xpp.getAttributeValue(null, "id");
						}
						else if (data != null)
						{
							// nextText() consumes the element's text and its end tag, so the
							// END_TAG branch below never sees these child names.
							if (xpp.getName().equals("Title")) data.title = xpp.nextText();
							else if (xpp.getName().equals("Description")) data.description = xpp.nextText();
							else if (xpp.getName().equals("Copyright")) data.copyright = xpp.nextText();
							else if (xpp.getName().equals("Date")) data.date = xpp.nextText();
							else if (xpp.getName().equals("Image")) data.image = xpp.nextText();
						}
					}
					else if (eventType == XmlPullParser.END_TAG)
					{
						// An entry is added only when its end tag is reached, so a trailing entry
						// cut off by a parse error is dropped.
						if (xpp.getName().equals("A3SContent")) { dataArray.add(data); data = null; }
					}
					eventType = xpp.next();
				}
			}
			catch (XmlPullParserException e)
			{
				// On malformed XML or a read error, entries completed before the failure stay in
				// the list and the header keeps whatever was already read.
				Log.e("XmlPullParserException", "Xml is invalid @ load xml");
			}
			catch (IOException e)
			{
				Log.e("IOException", "IO exception occurs @ load xml");
			}
		}
	}

	/**
	 * Overwrites the app-private file with the whole list and the header attributes. Returns 0 on
	 * success, or -1 after logging an IOException or when a write failed. Field values are
	 * written XML-escaped, so a title such as "<no title>" or "A & B" reads back as stored.
	 */
	public int save()
	{
		int __ret = 0;
		try
		{
			OutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));

			writer.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			writer.append(System.getProperty("line.separator"));
			writer.append("<A3SContents id=\"" + TextUtils.htmlEncode(id) + "\" title=\"" + TextUtils.htmlEncode(title) + "\" author=\"" + TextUtils.htmlEncode(author) + "\">");
			writer.append(System.getProperty("line.separator"));
			int size = dataArray.size();
			for (int i = 0; i < size; i++)
			{
				writer.append("\t\t<A3SContent id=\"" + TextUtils.htmlEncode(dataArray.get(i).getID()) + "\">");
				writer.append(System.getProperty("line.separator"));
				writer.append("\t\t\t<Title>" + TextUtils.htmlEncode(dataArray.get(i).getTitle()) + "</Title>");
				writer.append(System.getProperty("line.separator"));
				writer.append("\t\t\t<Description>" + TextUtils.htmlEncode(dataArray.get(i).getDescription()) + "</Description>");
				writer.append(System.getProperty("line.separator"));
				writer.append("\t\t\t<Copyright>" + TextUtils.htmlEncode(dataArray.get(i).getCopyright()) + "</Copyright>");
				writer.append(System.getProperty("line.separator"));
				writer.append("\t\t\t<Date>" + TextUtils.htmlEncode(dataArray.get(i).getDate()) + "</Date>");
				writer.append(System.getProperty("line.separator"));
				writer.append("\t\t\t<Image>" + TextUtils.htmlEncode(dataArray.get(i).getImage()) + "</Image>");
				writer.append(System.getProperty("line.separator"));
				writer.append("\t\t</A3SContent>");
				writer.append(System.getProperty("line.separator"));
			}
			writer.append("</A3SContents>");
			writer.append(System.getProperty("line.separator"));

			writer.close();
			out.close();
			// PrintWriter records write errors instead of throwing them, so checkError is the only
			// way a failed write turns into -1.
			if (writer.checkError()) __ret = -1;
		}
		catch (IOException e)
		{
			Log.e("IOException", "IO exception occurs @ save same name");
			__ret = -1;
		}
		return __ret;
	}

	public String getTitle() { return title; }
	/**
	 * Changes only the in-memory title; it reaches the file at the next save, which insert and
	 * remove trigger.
	 */
	public void setTitle(String title) { this.title = title; }
	public String getAuthor() { return author; }

	public A3SContent get(int pos) { return dataArray.get(pos); }
	public int size() { return dataArray.size(); }

	public void add(A3SContent data) { insert(0, data); }
	/**
	 * Each insert or remove rewrites the full file, so n changes cost n complete writes.
	 */
	public void insert(int pos, A3SContent data) { dataArray.add(pos, data); save(); }
	public void remove(int pos) { dataArray.remove(pos); save();}

	public void clear()
	{
		dataArray.clear();
		// Deleting the file instead of saving an empty list also drops the header attributes from
		// storage.
		context.deleteFile(file);
	}
}
