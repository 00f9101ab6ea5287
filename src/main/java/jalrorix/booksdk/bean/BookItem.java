/*
 * Carries one book's metadata as public fields with matching getters and setters, plus a
 * constructor that sets every field. Equality and hashing use bookid alone, so two items with the
 * same bookid but different other fields are equal and collide in sets and map keys. toString
 * prints just the bookid in braces.
 */
package jalrorix.booksdk.bean;

public class BookItem {

    /**
     * A boxed Long so it can hold null; the no-argument constructor leaves it null.
     */
    public Long id;
    public String bookid;
    public String vdir;
    public int readcount;
    public String path;
    public String itemname;
    public String subtitle;
    public String grade;
    public String icon;
    public String downloadurl;
    public String backup;
    public String catalogueurl;
    public String modifytime;
    public String bookname;
    public boolean clickread;
    public boolean updateflag;
    public boolean hiq;
    public boolean evaluation;
    /**
     * Starts at -1 under the no-argument constructor, unlike the other ints, which start at 0; the
     * full constructor overwrites it.
     */
    public int tape_click = -1;
    public String app_limit_version;
    public boolean charge;
    public boolean islogin_experience;
    public boolean islogin_download;
    public String publish_bookid;
    /**
     * sdk_id and the three fields after it start empty rather than null only under the no-argument
     * constructor; the full constructor stores whatever is passed, including null.
     */
    public String sdk_id = "";
    public String clicktype = "";
    public String category = "";
    public String category_lesson = "";
    public int booktype;
    /**
     * Marked deprecated yet still set by the full constructor and exposed through getDownload and
     * setDownload.
     */
    @Deprecated
    public int download;
    public boolean isOrdered;
    /**
     * Stored as int, not boolean, so any integer value passes through unchanged.
     */
    public int isSuggest;
    public int status;
    public int rate;

    /**
     * Leaves every field at its declared default: tape_click -1, the four initialized strings
     * empty, and the rest null, 0 or false.
     */
    public BookItem() {
    }

    /**
     * Assigns every field in declaration order. Many neighbouring parameters share a type, so
     * swapping two of them at a call site still compiles and silently stores values in the wrong
     * fields.
     */
    public BookItem(Long id, String bookid, String vdir, int readcount, String path, String itemname, String subtitle, String grade, String icon, String downloadurl, String backup, String catalogueurl, String modifytime, String bookname, boolean clickread, boolean updateflag, boolean hiq, boolean evaluation, int tape_click, String app_limit_version, boolean charge, boolean islogin_experience, boolean islogin_download, String publish_bookid, String sdk_id, String clicktype, String category, String category_lesson, int booktype, int download, boolean isOrdered, int isSuggest, int status, int rate) {
        this.id = id;
        this.bookid = bookid;
        this.vdir = vdir;
        this.readcount = readcount;
        this.path = path;
        this.itemname = itemname;
        this.subtitle = subtitle;
        this.grade = grade;
        this.icon = icon;
        this.downloadurl = downloadurl;
        this.backup = backup;
        this.catalogueurl = catalogueurl;
        this.modifytime = modifytime;
        this.bookname = bookname;
        this.clickread = clickread;
        this.updateflag = updateflag;
        this.hiq = hiq;
        this.evaluation = evaluation;
        this.tape_click = tape_click;
        this.app_limit_version = app_limit_version;
        this.charge = charge;
        this.islogin_experience = islogin_experience;
        this.islogin_download = islogin_download;
        this.publish_bookid = publish_bookid;
        this.sdk_id = sdk_id;
        this.clicktype = clicktype;
        this.category = category;
        this.category_lesson = category_lesson;
        this.booktype = booktype;
        this.download = download;
        this.isOrdered = isOrdered;
        this.isSuggest = isSuggest;
        this.status = status;
        this.rate = rate;
    }

    @Override
    public String toString() {
        // Prints only the bookid, for example {b42}; a null bookid prints {null} through string
        // concatenation.
        return "{" + bookid + "}";
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests on bookid alone, in step with hashCode, so items equal here also hash
        // alike.
        return (o != null) && (o instanceof BookItem) && (bookid.equals(((BookItem) o).bookid));
    }

    @Override
    public int hashCode() {
        // A null bookid hashes to 0 instead of throwing.
        return bookid == null ? 0 : bookid.hashCode();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBookid() {
        return this.bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getVdir() {
        return this.vdir;
    }

    public void setVdir(String vdir) {
        this.vdir = vdir;
    }

    public int getReadcount() {
        return this.readcount;
    }

    public void setReadcount(int readcount) {
        this.readcount = readcount;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getItemname() {
        return this.itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getGrade() {
        return this.grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownloadurl() {
        return this.downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getBackup() {
        return this.backup;
    }

    public void setBackup(String backup) {
        this.backup = backup;
    }

    public String getCatalogueurl() {
        return this.catalogueurl;
    }

    public void setCatalogueurl(String catalogueurl) {
        this.catalogueurl = catalogueurl;
    }

    public String getModifytime() {
        return this.modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    public String getBookname() {
        return this.bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    /**
     * The boolean accessors use a get prefix rather than is, so isOrdered is read through
     * getIsOrdered.
     */
    public boolean getClickread() {
        return this.clickread;
    }

    public void setClickread(boolean clickread) {
        this.clickread = clickread;
    }

    public boolean getUpdateflag() {
        return this.updateflag;
    }

    public void setUpdateflag(boolean updateflag) {
        this.updateflag = updateflag;
    }

    public boolean getHiq() {
        return this.hiq;
    }

    public void setHiq(boolean hiq) {
        this.hiq = hiq;
    }

    public boolean getEvaluation() {
        return this.evaluation;
    }

    public void setEvaluation(boolean evaluation) {
        this.evaluation = evaluation;
    }

    public int getTape_click() {
        return this.tape_click;
    }

    public void setTape_click(int tape_click) {
        this.tape_click = tape_click;
    }

    public String getApp_limit_version() {
        return this.app_limit_version;
    }

    public void setApp_limit_version(String app_limit_version) {
        this.app_limit_version = app_limit_version;
    }

    public boolean getCharge() {
        return this.charge;
    }

    public void setCharge(boolean charge) {
        this.charge = charge;
    }

    public boolean getIslogin_experience() {
        return this.islogin_experience;
    }

    public void setIslogin_experience(boolean islogin_experience) {
        this.islogin_experience = islogin_experience;
    }

    public boolean getIslogin_download() {
        return this.islogin_download;
    }

    public void setIslogin_download(boolean islogin_download) {
        this.islogin_download = islogin_download;
    }

    public String getPublish_bookid() {
        return this.publish_bookid;
    }

    public void setPublish_bookid(String publish_bookid) {
        this.publish_bookid = publish_bookid;
    }

    public String getSdk_id() {
        return this.sdk_id;
    }

    public void setSdk_id(String sdk_id) {
        this.sdk_id = sdk_id;
    }

    public String getClicktype() {
        return this.clicktype;
    }

    public void setClicktype(String clicktype) {
        this.clicktype = clicktype;
    }

    public int getDownload() {
        return this.download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public String getCategory() {
        return this.category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory_lesson() {
        return this.category_lesson;
    }

    public void setCategory_lesson(String category_lesson) {
        this.category_lesson = category_lesson;
    }

    public boolean getIsOrdered() {
        return this.isOrdered;
    }

    public void setIsOrdered(boolean isOrdered) {
        this.isOrdered = isOrdered;
    }

    public int getBooktype() {
        return this.booktype;
    }

    public void setBooktype(int booktype) {
        this.booktype = booktype;
    }

    public int getIsSuggest() {
        return this.isSuggest;
    }

    public void setIsSuggest(int isSuggest) {
        this.isSuggest = isSuggest;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
