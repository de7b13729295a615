/*
 * Scrapes story list pages and story detail pages with jsoup. Audio-marked list entries become
 * Story objects, and a detail page's script yields an audio URL. The single shared instance keeps
 * the last parsed page's story list and its previous and next links in fields. A caller therefore
 * runs analyzePage, analyzeBevaPage or analyze17tswPage first, then reads getPage, hasPrevPage,
 * hasNextPage, getPrvPage and getNextPage for that page. analyzeBevaContent touches none of that
 * state: it takes one Story from a list and returns a new Story that carries the audio link, or
 * null.
 */
package com.dravavel.book.analyze;

import com.dravavel.book.log.Logger;
import com.dravavel.book.model.Story;
import com.dravavel.book.util.Constants;
import com.dravavel.book.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 
 * 17tsw和beva的分析器
 * 
 * 
 */
public class Analyze {
	private static final Logger logger = Logger.getLogger(Analyze.class);
	/**
	 * Created lazily by getInstance and shared by every caller, so each list analysis overwrites
	 * the page state that the getters read.
	 */
	private static Analyze analyze;
	private static String BEVA_LIST_DIV = "div.slist";
	private static String BEVA_LIST_LI = "li";
	private static String BEVA_LIST_LI_A = "A";
	private static String BEVA_LIST_LI_SPAN = "span.sll2";
	private static String BEVA_LIST_TITLE = "sll2";
	private static String BEVA_LIST_TITLE_TITLE = "title";
	private static String BEVA_LIST_TITLE_HREF = "href";
	/**
	 * Marks list entries that carry audio; an li counts only if at least one element inside it
	 * matches this selector.
	 */
	private static String BEVA_LIST_STATUS = "em[title=\u6545\u4e8bMP3]";
	private static String BEVA_LIST_PAGE = "#pagination";
	private static String BEVA_LIST_PAGE_A = "a";
	/**
	 * Compared exactly with each pagination anchor's text to pick out the previous and next links.
	 */
	private static String BEVA_LIST_PAGE_PREV = "\u4e0a\u4e00\u9875";
	private static String BEVA_LIST_PAGE_NEXT = "\u4e0b\u4e00\u9875";
	private static String BEVA_LIST_HREF = "href";
 	
	private static String BEVA_CONTENT_OBJECT = "div.stinfol";
	private static String BEVA_CONTENT_SCRIPT = "script";
	private static String BEVA_CONTENT_PARAM = "param[name=flashvars]";
	private static String BEVA_CONTENT_VALUE = "value";
	/**
	 * Searched for in the detail page's script; the audio URL starts right after it.
	 */
	private static String BEVA_CONTENT_FILE_URL = "fileUrl:'";
	
	private int pageNum = 0;
	/**
	 * Both links are reset to null at the start of each list analysis, so a page without a
	 * matching link reports no such page instead of keeping the last one.
	 */
	private String prvPage = null;
	private String nextPage = null;
	/**
	 * Replaced by a new list whenever a list page is parsed, and left as it was when the page
	 * cannot be fetched.
	 */
	private List<Story> storys = null;
	
	private Analyze(){
		
	}
	
	public static Analyze getInstance(){
		if(analyze == null){
			analyze = new Analyze();
		}
		return analyze;
	}
	

	/**
	 * 分析网页
	 */
	public boolean analyzePage(String type,String flg,String encode) throws MalformedURLException{
		// The URL is built from type and flg. Every branch below calls analyzeBevaPage with the
		// same arguments, so type only changes the URL.
		String url = Utils.getMp3Url(type, flg);
		if(Constants.TYPE_1.equals(type)){
			return analyzeBevaPage(url, encode);
		}
		else if(Constants.TYPE_2.equals(type)){
			return analyzeBevaPage(url, encode);
		}
		else if(Constants.TYPE_3.equals(type)){
			return analyzeBevaPage(url, encode);
		}
		else if(Constants.TYPE_4.equals(type)){
			return analyzeBevaPage(url, encode);
		}
		else if(Constants.TYPE_5.equals(type)){
			return analyzeBevaPage(url, encode);
		}
		else{
			return analyzeBevaPage(url, encode);
		}
	}
	
	
	/**
	 * Uses the same selectors and steps as analyzeBevaPage, without the URL and pagination debug
	 * logs. Returns true only when at least one story was found.
	 */
	public boolean analyze17tswPage(String url,String encode) throws MalformedURLException{
		logger.debug("analyze17tswPage start");
		prvPage = null;
		nextPage = null;
		// Host only, without scheme or port; it is used to make pagination and story links
		// absolute.
		String domain = new URL(url).getHost();
		Document doc = Utils.getDocument(url, encode);
		if(doc == null){
			logger.debug("analyze17tswPage end");
			return false;
		}
		Elements div = doc.select(BEVA_LIST_DIV);
		Elements pageDiv = doc.select(BEVA_LIST_PAGE);
		Elements pages = pageDiv.select(BEVA_LIST_PAGE_A);
		if(pages != null){
			for(Element element : pages){
				if(BEVA_LIST_PAGE_PREV.equals(element.text())){
					prvPage = Utils.getAbsUrl(domain, element.attr(BEVA_LIST_HREF));
					continue;
				}
				if(BEVA_LIST_PAGE_NEXT.equals(element.text())){
					nextPage = Utils.getAbsUrl(domain, element.attr(BEVA_LIST_HREF));
				}
			}
		}
		Elements lis = div.select(BEVA_LIST_LI);
		if(lis != null){
			storys = new ArrayList<Story>();
			for(Element element : lis){
				boolean mp3Status = false;
				Elements status = element.select(BEVA_LIST_STATUS);
				if(status != null){
					for(Element statusItem : status){
						mp3Status = true;
					}
				}
				if(mp3Status){
					Elements datas = element.select(BEVA_LIST_LI_SPAN);
					Elements titles = datas.select(BEVA_LIST_LI_A);
					if(titles != null){
						Story story = new Story();
						for(Element title : titles){
							story.setTitle(title.attr(BEVA_LIST_TITLE_TITLE));
							logger.debug("story.getTitle()= " + story.getTitle());
							story.setPageHref(Constants.HTTP + domain + title.attr(BEVA_LIST_TITLE_HREF));
						}
						storys.add(story);
					}
				}
				
			}
		}
		else{
			storys = null;
		}
		if(storys == null || storys.size() < 1){
			logger.debug("analyze17tswPage end");
			return false;
		}
		logger.debug("analyze17tswPage end");
		return true;
	}
	
	public boolean analyzeBevaPage(String url,String encode) throws MalformedURLException{
		logger.debug("analyzeBevaPage start");
		logger.debug("url= " + url);
		prvPage = null;
		nextPage = null;
		// The host alone is kept and later joined with hrefs; a malformed url throws before any
		// state except the two links has changed.
		String domain = new URL(url).getHost();
		Document doc = Utils.getDocument(url, encode);
		if(doc == null){
			logger.debug("analyzeBevaPage end");
			return false;
		}
		Elements div = doc.select(BEVA_LIST_DIV);
		Elements pageDiv = doc.select(BEVA_LIST_PAGE);
		Elements pages = pageDiv.select(BEVA_LIST_PAGE_A);
		if(pages != null){
			// If several anchors carry the same text, the last one wins, because each match
			// overwrites the field.
			for(Element element : pages){
				if(BEVA_LIST_PAGE_PREV.equals(element.text())){
					prvPage = Utils.getAbsUrl(domain, element.attr(BEVA_LIST_HREF));
					logger.debug("prvPage= " + prvPage);
					continue;
				}
				if(BEVA_LIST_PAGE_NEXT.equals(element.text())){
					nextPage = Utils.getAbsUrl(domain, element.attr(BEVA_LIST_HREF));
					logger.debug("nextPage= " + nextPage);
				}
			}
		}
		Elements lis = div.select(BEVA_LIST_LI);
		if(lis != null){
			storys = new ArrayList<Story>();
			for(Element element : lis){
				boolean mp3Status = false;
				// Only whether any match exists matters; the loop just sets the flag once per
				// matching element.
				Elements status = element.select(BEVA_LIST_STATUS);
				if(status != null){
					for(Element statusItem : status){
						mp3Status = true;
					}
				}
				if(mp3Status){
					Elements datas = element.select(BEVA_LIST_LI_SPAN);
					Elements titles = datas.select(BEVA_LIST_LI_A);
					if(titles != null){
						Story story = new Story();
						// With several anchors in the span, each pass overwrites title and href,
						// so the Story ends with the last anchor's values; one Story is added per
						// audio-marked li.
						for(Element title : titles){
							story.setTitle(title.attr(BEVA_LIST_TITLE_TITLE));
							logger.debug("story.getTitle()= " + story.getTitle());
							// The href is appended straight after Constants.HTTP and the host, so
							// it must be a root-relative path such as /a/1.html to form a usable
							// link.
							story.setPageHref(Constants.HTTP + domain + title.attr(BEVA_LIST_TITLE_HREF));
						}
						storys.add(story);
					}
				}
				
			}
		}
		else{
			storys = null;
		}
		// Returns false for a page with no audio-marked entries, even though the pagination links
		// above may already be set.
		if(storys == null || storys.size() < 1){
			logger.debug("analyzeBevaPage end");
			return false;
		}
		logger.debug("analyzeBevaPage end");
		return true;
	}
	
	public boolean hasPrevPage(){
		// True when the last list analysis found a previous link; Utils.isEmpty decides what
		// counts as empty.
		return 	!Utils.isEmpty(prvPage);
	}
	
	public boolean hasNextPage(){
		return 	!Utils.isEmpty(nextPage);
	}
	
	public String getPrvPage(){
		return prvPage;
	}
	
	public String getNextPage(){
		return nextPage;
	}
	
	public Story analyzeBevaContent(Story story,String encode){
		logger.debug("analyzeBevaContent start");
		Story rtnStory = null;
		// Returns null, not the input, for a null story or an empty page link; a failed fetch or a
		// missing script also gives null below.
		if(story == null || Utils.isEmpty(story.getPageHref())){
			return rtnStory;
		}
		Document doc = Utils.getDocument(story.getPageHref(), encode);
		if(doc == null){
			return rtnStory;
		}
		Elements object = doc.select(BEVA_CONTENT_OBJECT);
		// Only the first script element inside the info div is read.
		Elements script = object.select(BEVA_CONTENT_SCRIPT);
		if(script.isEmpty()){
			return rtnStory;
		}
		String text = script.get(0).html();
		// The last "fileUrl:'" in the script is used, and the URL runs up to the next single
		// quote; with "fileUrl:'a.mp3'" the result is "a.mp3". A missing marker or closing quote
		// gives null.
		int beginIndex = text.lastIndexOf(BEVA_CONTENT_FILE_URL);
		if(beginIndex < 0){
			return rtnStory;
		}
		text = text.substring(beginIndex +BEVA_CONTENT_FILE_URL.length());
		int lastIndex = text.indexOf("'");
		if(lastIndex < 0){
			return rtnStory;
		}
		String audioUrl = text.substring(0, lastIndex);
		
		// A new Story is built and the input is left unchanged; an empty URL, as from fileUrl:'',
		// yields null.
		if(!Utils.isEmpty(audioUrl)){
			rtnStory = new Story();
			rtnStory.setPageHref(story.getPageHref());
			rtnStory.setTitle(story.getTitle());
			rtnStory.setMp3Href(audioUrl);
		}
		logger.debug("analyzeBevaContent end");
		return rtnStory;
	}

	/**
	 * @return the storys
	 */
	public List<Story> getPage() {
		// Returns the same list object the field holds; the next list analysis replaces it rather
		// than clearing it.
		return storys;
	}
	
	public int getPageNum(){
		return pageNum;
		
	}
}
