/*
 * Loads one XML file into a JDOM tree and offers reads, edits and saves addressed by dot-separated
 * element paths. The constructor parses the file once. Every path lookup goes through findElement,
 * which first calls reload, so a configured ReloadingStrategy can trigger a fresh parse that
 * replaces doc and rootElement. Edits change only the in-memory tree until save writes it back,
 * optionally after renaming the old file to a timestamped backup. Most getters swallow lookup
 * errors and return empty or zero defaults, while setters and adders let them propagate.
 */
package kr.co.renvifen.fw.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import kr.co.renvifen.fw.configuration.FileConfiguration;
import kr.co.renvifen.fw.configuration.reloading.ReloadingStrategy;

/**
 * <b>XML 관련 처리를 담당하는 Utility 클래스</b>
 */
public class XmlUtil implements FileConfiguration {
	
	/**
	 * XML문서객체
	 */
	private Document doc = null;
	/**
	 * 문서의 최상위 원소
	 */
	private Element rootElement = null;
	/**
	 * 문서가 저장되어 있는 XML파일 이름(경로)
	 */
	private String xmlFileName = null;
	/**
	 * 파일을 다시 읽을지 결정하는 전략(없으면 다시 읽지 않는다)
	 */
	private ReloadingStrategy reloadingStrategy = null;
	
	/**
	 * 생성자
	 * 
	 * @param String xmlFileName - XML문서 위치 및 이름
	 */
	public XmlUtil(String xmlFileName){
		// A failed parse here leaves rootElement null, and the methods that use it directly then
		// throw NullPointerException.
		build(xmlFileName);
	}
	
	/**
	 * XML문서의 구문을 분석하고, 원소를 추출한다.
	 * 
	 * @param String xmlFileName - XML문서 위치 및 이름
	 */
	private void build(String xmlFileName){
		this.xmlFileName = xmlFileName; // XML문서명 설정
		SAXBuilder builder = new SAXBuilder(); // XML 파서객체
		// 외부 엔티티를 해석하지 않는다.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Both features are set before build, so they apply to the first parse and to every
		// reload.
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			// A reload replaces doc and rootElement, so Elements obtained earlier belong to the
			// discarded tree.
			doc = builder.build(new File(this.xmlFileName)); // XML문서에 대한 구문분석
			rootElement = doc.getRootElement();
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} // XML문서에 대한 구문분석과 문서객체로의 변환 수행
	}
	
	public String getFileName(){
		return xmlFileName;
	}
	
	public void setReloadingStrategy(ReloadingStrategy strategy){
		reloadingStrategy = strategy;
		// The strategy gets this object before init runs, and a null strategy throws
		// NullPointerException here.
		strategy.setConfiguration(this);
		strategy.init();
	}
	
	/**
	 * 전략이 요구하면 XML파일을 다시 읽는다.
	 */
	public void reload(){
		if(reloadingStrategy != null && reloadingStrategy.reloadingRequired()){
			build(xmlFileName);
			// reloadingPerformed is called only after a rebuild, so the strategy can record that
			// the reload happened.
			reloadingStrategy.reloadingPerformed();
		}
	}
	
	/**
	 * 데이터를 배열로 추출한다.
	 * 
	 * @param List list - data list
	 * @return String[] - data array
	 */
	private String[] getDatas(List list){
		
		int keyCnt = 0;  //List size(0:data가 없음)
		String[] values = null; //List의 data를 추출하여 저장할 배열
		keyCnt = list.size();
				
		// An empty list yields null rather than an empty array, so callers must check for null.
		if(keyCnt > 0){
			values = new String[keyCnt];
			Iterator it = list.iterator(); // 리스트에 대한 Iterator 획득
			int idx = 0;
			while(it.hasNext()) // 루프를 돌면서
			{
				// JDOM getValue returns the element's full text content, including the text of its
				// descendants, without trimming.
				values[idx++] = ((Element)it.next()).getValue(); // data를 추출하여 배열에 저장
			}	
			return values;
		}else
			return values;
	}
	
	/**
	 * '.'으로 구분된 key 경로를 따라 원소를 검색한다.
	 * 
	 * @param String key - 예) parent.child.grandchild
	 * @return Element - 검색된 원소
	 */
	private Element findElement(String key){
		// Every path lookup can re-read the file, which discards unsaved in-memory edits.
		reload();
		String childKey = key;	// default : key name
		// Example: for "a.b.c", spIdx is 1, childKey is "a" and strTmp is "b.c". The loop moves to
		// child a, then sets childKey to "b" and strTmp to "c". It then moves to child b and,
		// finding no dot, sets childKey to "c", which the return looks up under b.
		int spIdx = key.indexOf(".");	// key 구분자 검색
		Element e = rootElement;
	
		if(spIdx > 0){
			// Key 검색
			childKey = key.substring(0, spIdx);
			String strTmp = key.substring(spIdx+1,key.length());
			while(spIdx > 0){
				// getChild takes the first child with that name. A missing intermediate element
				// makes e null, and the next getChild throws NullPointerException.
				e = e.getChild(childKey);	// Key에 해당하는 ELement 
				spIdx = strTmp.indexOf(".");
				if(spIdx > 0){
					childKey = strTmp.substring(0, spIdx);
					strTmp = strTmp.substring(spIdx+1,strTmp.length());
				}else{
					// When the last segment equals the previous one, childKey already holds it, so
					// skipping the assignment changes nothing. For example, "x.x" still returns
					// the x child of x.
					if(!strTmp.equals(childKey))
						childKey = strTmp;
					break;
				}
			}
		}
		
		return e.getChild(childKey);
	}
	
	/**
	 * 최상위 원소전체를 반환한다.
	 * 
	 * @return Element - child element
	 */
	public Element getRootElement(){
		return rootElement;
	}
	
	/**
	 * 최상위 원소의 이름을 반환한다.
	 * 
	 * @return String - root element name
	 */
	public String getRootElementName(){
		return rootElement.getName();
	}
	
	/**
	 * key의 parent element의 이름을 반환한다.
	 * 
	 * @param String key [Key for node]
	 * @return String - parent element name
	 */
	public String getParentName(String key){
		Element ele = findElement(key);
		if(ele == null){
			return null;
		}else{
			// findElement always returns a child of some element, so getParentElement here is
			// never null.
			return ele.getParentElement().getName();
		}
	}
	
	/**
	 * 문서의 최상위 원소의 모든 child의 이름을 추출하여 배열로 리턴한다.
	 * 
	 * @return String[] - Key List
	 */
	public String[] getKeys(){
		// Passing null lists the root's children without calling findElement, so no reload
		// happens.
		return getKeys(null);
	}
	
	/**
	 * parent node의 모든 child node 이름을 추출하여 배열로 리턴한다.
	 * 
	 * @param String key [Key for node]
	 * @return String[] - Key List
	 */
	public String[] getKeys(String key){
		int keyCnt = 0; //child 개수
		String[] keys = null; //데이터 최종 할당 목적
		List list = null;
		Element workElement = null;
		workElement = rootElement;
		
		if(key != null){
			workElement = findElement(key);
		}
		// The result is null when the final element is missing, while a missing intermediate
		// element throws instead.
		if(workElement == null){
			return null;
		}
		
		list = workElement.getChildren();

		keyCnt = list.size();
		// As in getDatas, an element with no children yields null.
		if(keyCnt > 0){
			keys = new String[keyCnt];
			Iterator it = list.iterator();
			int idx = 0;
			/**
			 * 원소의 이름을 배열에 순서대로 저장한다.
			 */
			while(it.hasNext())
			{
				// Names are kept in document order and can repeat when siblings share a tag.
				keys[idx++] = ((Element)it.next()).getName();
			}
			
			return keys;
		}else
			return keys;
	}
	
	/**
	 * key에 해당하는 node를 검색해서 data를 반환한다.
	 *  
	 * @param String key
	 * @return String - data
	 */
	public String getValue(String key){
		String result = "";
		
		try{
			// getTextTrim uses only this element's own text, trimmed at both ends. A missing
			// element's NullPointerException is swallowed, giving "".
			result = findElement(key).getTextTrim();
		}catch(Exception e){}
		
		return result;
	}
	
	/**
	 * key에 해당하는 node를 검색해서 data를 정수로 반환한다.
	 * 
	 * @param String key
	 * @return int - data (변환 실패 시 0)
	 */
	public int getIntValue(String key){
		int iValue = 0;
		
		try{
			// 0 comes back for a missing element or non-numeric text alike. For example, "  42 "
			// parses to 42 because the text is trimmed first.
			iValue = Integer.parseInt(findElement(key).getTextTrim());
		}catch(Exception e){}
		
		return iValue;
	}
	
	/**
	 * 특정 node에 포함된 data를 배열로 변환하여 반환한다.
	 * 
	 * @param String keyName
	 * @param String elementName
	 * @return String[] - data
	 */
	public String[] getValues(String keyName, String elementName){
		// 입력받은 element의 모든 자식들에 대한 리스트를 획득
		List list = findElement(keyName).getChildren(elementName);
		
		// When keyName's element has no child named elementName, getChildren gives an empty list
		// and this returns null.
		return getDatas(list);
	}
	
	//data값 변경
	public void setValue(String key, String value){
		// JDOM setText replaces all of the element's content, including child elements. A missing
		// path throws NullPointerException.
		findElement(key).setText(value);
	}
	
	/**
	 * 특정 node의 속성값을 반환.
	 * 
	 * @param String key
	 * @param String attributeName
	 * @return String - attribute data (없으면 빈 문자열)
	 */
	public String getAttributeValue(String key, String attributeName){
		String result = "";
		
		try{
			// JDOM returns null for an absent attribute, so trim throws and the swallowed
			// exception leaves "".
			result = findElement(key).getAttributeValue(attributeName).trim();
		}catch(Exception e){}
		
		return result;
	}
	
	public int getAttributeIntValue(String key, String attributeName){		
		int iValue = 0;
		
		try{
			// Gives 0 for a missing element, a missing attribute or a non-integer value.
			iValue = Integer.parseInt(findElement(key).getAttributeValue(attributeName).trim());
		}catch(Exception e){}
		
		return iValue;
	}
	
	/**
	 * 특정 node의 속성값을 변경.
	 * 
	 * @param String key
	 * @param String attributeName
	 * @param String value - 속성 값
	 */
	public void setAttributeValue(String key, String attributeName, String value){
		// setAttribute adds the attribute, or replaces an existing one with the same name.
		findElement(key).setAttribute(attributeName, value);
	}
	
	/**
	 * 루트 원소에 자식을 추가.
	 * 
	 * @param String keyName - 자식 node 이름
	 */
	public void addKeyElement(String keyName){
		// The new element is appended to the end of the root. This change lives only in memory, so
		// a reload triggered by a later lookup discards it unless save runs first.
		rootElement.addContent(new Element(keyName));
	}
	
	public void addElement(String parentElementName, String elementName){
		addElement(parentElementName, elementName, null);
	}
	
	/**
	 * 특정 원소에 자식을 추가
	 * 
	 * @param String parentElementName tag name
	 * @param String elementName tag name
	 * @param String value data
	 */
	public void addElement(String parentElementName, String elementName, String value){
		Element element = new Element(elementName);
		// A null value leaves the new element empty. With a dotted parent path, the child goes
		// under the last element of that path.
		if(value != null)
			element.setText(value);
		findElement(parentElementName).addContent(element);
	}
	
	/**
	 * 특정 원소에 자식을 추가
	 * 
	 * @param String parentElementName tag name
	 * @param String elementName tag name
	 * @param String[] value data
	 */	
	public void addElements(String parentElementName, String elementName, String[] value){
		if(value == null)
			return;
		// Each value becomes its own same-named sibling, appended in array order, and an empty
		// array adds nothing.
		for(int i=0;i<value.length;i++){
			Element element = new Element(elementName);
			element.setText(value[i]);
			findElement(parentElementName).addContent(element);
		}
	}
	
	/**
	 * Root 원소의 자식을 제거
	 * 
	 * @param String keyName 자식(노드)의 이름
	 */
	public void removeKeyElement(String keyName){
		// removeChild removes only the first direct child with that name; any later ones remain.
		rootElement.removeChild(keyName);
	}
	
	/**
	 * 지정된 원소의 자식 원소들 중에서 원하는 원소들만 선택적으로 제거한다.
	 * 
	 * @param String parentElementName
	 * @param String removeElementName 지워질 tag
	 */	
	public void removeElement(String parentElementName, String removeElementName)
	{
		// Only the first matching child of the path's last element is removed, and a missing path
		// throws.
		findElement(parentElementName).removeChild(removeElementName);
	}
	
	/**
	 * XML데이터 변경사항을 xml파일에 적용한다.
	 * 
	 * @param boolean isBackupFile --> 작업 이력을 backup할지 여부.
	 */		
	public void save(boolean isBackupFile){
		try{
			if(isBackupFile){ 
				// 수정 전에 xml파일을 백업 파일명으로 변경해 놓는다.(백업 용도)
				backupFile();
			}
			// With a backup taken, the original file has already been renamed, so this creates a
			// new file under the old name.
			FileOutputStream out = new FileOutputStream(xmlFileName);
			XMLOutputter xmlOut = new XMLOutputter();
			Format format = Format.getPrettyFormat();
			format.setIndent("    ");
			format.setLineSeparator("\n");
			// The output is written and declared as euc-kr, whatever encoding the input file used.
			format.setEncoding("euc-kr");
			xmlOut.setFormat(format);
			xmlOut.output(doc, out);
			out.close();
		}catch (Exception e){e.printStackTrace();}
	}
	
	/**
	 * 현재 xml파일을 시각이 붙은 백업 파일명으로 rename.(백업 용도)
	 */	
	private void backupFile(){
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat("yyyyMMddHHmmss");
		cal.setTimeInMillis(System.currentTimeMillis());
		
		// Example: "conf/app.xml" becomes "conf/app_" plus the yyyyMMddHHmmss stamp plus ".xml". A
		// name with no dot gets the stamp appended at its end.
		int idx = xmlFileName.lastIndexOf(".");
		if(idx < 0) idx = xmlFileName.length(); // 확장자가 없으면 이름 끝에 시각을 붙인다.
		String backupFile = xmlFileName.substring(0,idx)+"_"+date.format(cal.getTime())+xmlFileName.substring(idx,xmlFileName.length());
		File f = new File(xmlFileName);
		f.renameTo(new File(backupFile)); // 원본 파일을 백업 파일명으로 변경한다.
	}
	
	/*************************** test file(main) *********************************/
	public static void main(String[] args){		
		////////////////////// Search Test /////////////////////
		System.out.println("XmlUtil Test....");
		
		XmlUtil xml = new XmlUtil("c:/Temp/eXConfig.xml");
		xml.getKeys("DBPool");
		System.out.println("CodeTypeModify.query : "+xml.getValue("CodeTypeModify.query"));
		System.out.println("CodeTypeModify.test1.test2.test3 : "+xml.getValue("CodeTypeModify.test1.test2.test3"));
		
		xml.getValues("CodeTypeModify.request-params","param-name");
		System.out.println("CodeTypeModify.query=queryType : "+xml.getAttributeValue("CodeTypeModify","queryType"));
		System.out.println("CodeTypeModify.test1.test2.test3- ttaa: "+xml.getAttributeValue("CodeTypeModify.test1.test2.test3","ttaa"));
		
		
		///////////////////////// Modify Test ///////////////////////////////
		xml.addKeyElement("IMWSTest");
		// None of these edits reach the file, because main never calls save.
		xml.addElement("IMWSTest", "test");
		xml.setAttributeValue("IMWSTest.test", "QQQQ", "12312312");
		xml.addElement("IMWSTest.test", "test1", "ASDFGHJK");
		xml.addElement("IMWSTest.test", "test2");
		xml.setAttributeValue("IMWSTest.test.test2", "WWWWW", "qweqweqw");
	    // Adds three tttt siblings under IMWSTest, in the order of the array.
	    xml.addElements("IMWSTest", "tttt", new String[]{"11111","2222","3333"});
	    xml.addElements("IMWSTest.test.test2", "eeee", new String[]{"AAAA","BBB","CCCC"});
	    xml.addElement("IMWSTest", "test3", "XCVBNM");
	}
}
