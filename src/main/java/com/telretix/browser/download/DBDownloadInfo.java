/*
 * Maps one row of the afinal table table_download_info, which holds a download's request data, its
 * target file, progress and timestamps. Getters and setters cover every column except cookies,
 * which is reached only through its public field. transfer2Info copies every column except id into
 * a new DownloadInfo.
 */
package com.telretix.browser.download;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "table_download_info")
public class DBDownloadInfo {
	
	/**
	 * Starts at 0 on a new object; transfer2Info does not carry this value over.
	 */
	@Id(column = "id")
	public long id=0;
	
	@Property(column = "url")
	public String url;
	
	@Property(column = "pageUrl")
	public String pageUrl;
	
	@Property(column = "cookies")
	public String cookies;
	
	@Property(column = "userAgent")
	public String userAgent;
	
	@Property(column = "contentDisposition")
	public String contentDisposition;
	
	@Property(column = "mimetype")
	public String mimetype;
	
	/**
	 * DownloadDialog treats a value of 0 or less as an unknown size and shows a placeholder text
	 * instead of a formatted size.
	 */
	@Property(column = "contentLength")
	public long contentLength;
	
	@Property(column = "fileName")
	public String fileName;
	
	/**
	 * DownloadDialog builds this as the DownloadManager download directory string with fileName
	 * appended, and adds no separator of its own.
	 */
	@Property(column = "destination")
	public String destination;
	
	/**
	 * Stored as a plain int; this class gives no meaning to particular values.
	 */
	@Property(column = "status")
	public int status;
	
	@Property(column = "currentBytes")
	public long currentBytes;
	
	/**
	 * Both dates are raw longs, and this class does not convert or check them.
	 */
	@Property(column = "createDate")
	public long createDate;
	
	@Property(column = "finishDate")
	public long finishDate;
	
	
	
	public String getContentDisposition() {
		return contentDisposition;
	}

	public long getContentLength() {
		return contentLength;
	}

	public long getCreateDate() {
		return createDate;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public String getDestination() {
		return destination;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFinishDate() {
		return finishDate;
	}

	public long getId() {
		return id;
	}

	public String getMimetype() {
		return mimetype;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public int getStatus() {
		return status;
	}

	public String getUrl() {
		return url;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setContentDisposition(String contentDisposition) {
		this.contentDisposition = contentDisposition;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFinishDate(long finishDate) {
		this.finishDate = finishDate;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	
	
	/**
	 * Copies field by field into a fresh object. A column added to this class is left out of the
	 * result unless it is also assigned here. Because id is not copied, the returned object holds
	 * nothing that identifies this row.
	 */
	public DownloadInfo transfer2Info(){
		DownloadInfo info = new DownloadInfo();
		info.url=this.url;
		info.pageUrl=this.pageUrl;
		info.cookies=this.cookies;
		info.userAgent=this.userAgent;
		info.contentDisposition=this.contentDisposition;
		info.mimetype=this.mimetype;
		info.contentLength=this.contentLength;
		info.fileName=this.fileName;
		info.destination=this.destination;
		info.status=this.status;
		info.currentBytes=this.currentBytes;
		info.createDate=this.createDate;
		info.finishDate=this.finishDate;
		return info;
	}
	
}
