package com.taobao.ecoupon.business;

import java.io.Serializable;

import unnamed.ApiInData;

/**
 * 用来封装搜索接口的参数
 *
 */
public class ShopListApiData extends ApiInData implements Serializable{
	private static final long serialVersionUID = -6866189824372311328L;
	private String nick;
	/** 搜索关键字，如果type为2的话，则输入微淘账号 */
    private String   kw             = null;
    private String   filte;
    /** 分类编码 */
    private String   cat            = null;
    /** 经度 */
    private Double   x              = null;
    /** 纬度 */
    private Double   y              = null;
    /** 用户经度 */
    private String   ux             = null;
    /** 用户纬度 */
    private String   uy             = null;
    /** 商圈 */
    private String   d              = null;
    /** 城市 */
    private String   city           = null;
    /** 商圈区域 */
    private String   ac             = null;
    /** 排序方式 */
    private String   o              = null;
    /** 是否展示搜索出的商品，接触全国任意搜索与经纬度为默认城市的搜索 1-展示商品 2-不展示商品即只展示店铺 */
    private String   f              = null;
    /** 城市ID */
    private String   ba             = null;
    /** 升序与降序 */
    private String   isdesc         = null;
    /** 是否质量保证 */
    private Integer            iqs            = null;
    /** 是否促销 */
    private Integer            ibf            = null;
    /** 品牌ID */
    private String   bid            = null;
	/** 淘宝sid，用于获取用户淘宝身份 */
    private String   sid            = null;
    /** 美食类型编码 */
    private Integer            taste          = null;
    /** 最低人均消费 */
    private Integer            minp           = null;
    /** 最高人均消费 */
    private Integer            maxp           = null;
    /** 排序方式 */
    private String   key            = null;
    /** 类别 */
    private String   localstoreId   = null;
    /** 营业状态 */
    private Integer            status         = null;
    /** 是否显示全部信息，如为true则显示全部在线商品类型 */
    private Boolean            all            = null;
	
	/**
	 * Page number and page size; as primitives they default to 0 and clear() does not reset them.
	 */
	private int p;
	
	private int pz;
	/**
	 * 订房参数：经度
	 */
	private Double posX;
	/**
	 * 订房参数：纬度
	 */
	private Double posY;
	/**
	 * 订房参数：时间
	 */
	private String reserveDate;
	/**
	 * 酒店度假房型可选的推荐预订范围
	 */
	private String reserveRang;
	/**
	 * 酒店度假 预订--酒店关键字
	 */
	private String capacity;

	
	/**
	 * @param key 要设置的 key
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
	/**
	 * @param minp 要设置的 minp
	 */
	public void setMinp(Integer minp) {
		this.minp = minp;
	}

	public Integer getMinp() {
		return minp;
	}
	/**
	 * @param maxp 要设置的 maxp
	 */
	public void setMaxp(Integer maxp) {
		this.maxp = maxp;
	}

	public Integer getMaxp() {
		return maxp;
	}
	/**
	 * @param taste 要设置的 taste
	 */
	public void setTaste(Integer taste) {
		this.taste = taste;
	}

	public Integer getTaste() {
		return taste;
	}
    
	public String getNick() {
		return nick;
	}
	
	public void setNick(String nick) {
		this.nick = nick;
	}
	
	public int getP() {
		return p;
	}

	public int getPz() {
		return pz;
	}
	
	public void setP(int p) {
		this.p = p;
	}
	
	public void setPz(int pz) {
		this.pz = pz;
	}
	    
    /**
	 * @param iqs 要设置的 iqs
	 */
	public void setIqs(Integer iqs) {
		this.iqs = iqs;
	}

	/**
	 * @param ibf 要设置的 ibf
	 */
	public void setIbf(Integer ibf) {
		this.ibf = ibf;
	}
 
	/**
	 * Resets search filters to null; nick, all, p and pz are kept.
	 */
	public void clear(){
       kw = null;
       cat = null;
       x = null;
       y = null;
       ux = null;
       uy = null;
       d = null;
       city = null;
       ac = null;
       o = null;
       f = null;
       ba = null;
       isdesc = null;
       iqs = null;
       ibf = null;
       bid = null;
       sid = null;
       taste = null;
       minp = null;
       maxp = null;
       key = null;
       localstoreId = null;
       status = null;
       filte=null;
       posX=null;
       posY=null;
       reserveDate=null;
       reserveRang=null;
       capacity = null;
	}
	public String getFilte() {
		return filte;
	}

	public void setFilte(String filte) {
		this.filte = filte;
	}

	/**
	 * @return kw
	 */
	public String getKw() {
		return kw;
	}
	
	/**
	 * @return cat
	 */
	public String getCat() {
		return cat;
	}
	
	/**
	 * @return x
	 */
	public Double getX() {
		return x;
	}
	
	/**
	 * @return y
	 */
	public Double getY() {
		return y;
	}
	
	/**
	 * @return ux
	 */
	public String getUx() {
		return ux;
	}
	
	/**
	 * @return uy
	 */
	public String getUy() {
		return uy;
	}
	
	/**
	 * @return d
	 */
	public String getD() {
		return d;
	}
	
	/**
	 * @return city
	 */
	public String getCity() {
		return city;
	}
	
	/**
	 * @return ac
	 */
	public String getAc() {
		return ac;
	}
	
	/**
	 * @return o
	 */
	public String getO() {
		return o;
	}
	
	/**
	 * @return f
	 */
	public String getF() {
		return f;
	}
	
	/**
	 * @return ba
	 */
	public String getBa() {
		return ba;
	}
	
	/**
	 * @return isdesc
	 */
	public String getIsdesc() {
		return isdesc;
	}
	
	/**
	 * @return iqs
	 */
	public Integer getIqs() {
		// null while unset or after clear().
		return iqs;
	}
	
	/**
	 * @return ibf
	 */
	public Integer getIbf() {
		// null while unset or after clear().
		return ibf;
	}
	
	/**
	 * @return bid
	 */
	public String getBid() {
		return bid;
	}
	
	/**
	 * @param kw 要设置的 kw
	 */
	public void setKw(String kw) {
		this.kw = kw;
	}
	
	/**
	 * @param cat 要设置的 cat
	 */
	public void setCat(String cat) {
		this.cat = cat;
	}
	
	/**
	 * @param x 要设置的 x
	 */
	public void setX(Double x) {
		this.x = x;
	}
	
	/**
	 * @param y 要设置的 y
	 */
	public void setY(Double y) {
		this.y = y;
	}
	
	/**
	 * @param ux 要设置的 ux
	 */
	public void setUx(String ux) {
		this.ux = ux;
	}
	
	/**
	 * @param uy 要设置的 uy
	 */
	public void setUy(String uy) {
		this.uy = uy;
	}
	
	/**
	 * @param d 要设置的 d
	 */
	public void setD(String d) {
		this.d = d;
	}
	
	/**
	 * @param city 要设置的 city
	 */
	public void setCity(String city) {
		this.city = city;
	}
	
	/**
	 * @param ac 要设置的 ac
	 */
	public void setAc(String ac) {
		this.ac = ac;
	}
	
	/**
	 * @param o 要设置的 o
	 */
	public void setO(String o) {
		this.o = o;
	}
	
	/**
	 * @param f 要设置的 f
	 */
	public void setF(String f) {
		this.f = f;
	}
	
	/**
	 * @param ba 要设置的 ba
	 */
	public void setBa(String ba) {
		this.ba = ba;
	}
	
	/**
	 * @param isdesc 要设置的 isdesc
	 */
	public void setIsdesc(String isdesc) {
		this.isdesc = isdesc;
	}
	
	/**
	 * @param iqs 要设置的 iqs
	 */
	public void setIqs(int iqs) {
		this.iqs = iqs;
	}
	
	/**
	 * @param ibf 要设置的 ibf
	 */
	public void setIbf(int ibf) {
		this.ibf = ibf;
	}
	
	/**
	 * @param bid 要设置的 bid
	 */
	public void setBid(String bid) {
		this.bid = bid;
	}

	/**
	 * @return sid
	 */
	public String getSid() {
		return sid;
	}

	/**
	 * @param sid the sid to set
	 */
	public void setSid(String sid) {
		this.sid = sid;
	}
	/**
	 * @return localstoreId
	 */
	public String getLocalstoreId() {
		return localstoreId;
	}

	/**
	 * @param localstoreId 要设置的 localstoreId
	 */
	public void setLocalstoreId(String localstoreId) {
		this.localstoreId = localstoreId;
	}

	/**
	 * @return status
	 */
	public Integer getStatus() {
		return status;
	}

	/**
	 * @param status 要设置的 status
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return all
	 */
	public Boolean getAll() {
		return all;
	}

	/**
	 * @param all 要设置的 all
	 */
	public void setAll(Boolean all) {
		this.all = all;
	}

	public Double getPosX() {
		return posX;
	}

	public Double getPosY() {
		return posY;
	}

	public String getReserveDate() {
		return reserveDate;
	}

	public String getReserveRang() {
		return reserveRang;
	}

	public void setPosX(Double posX) {
		this.posX = posX;
	}

	public void setPosY(Double posY) {
		this.posY = posY;
	}

	public void setReserveDate(String reserveDate) {
		this.reserveDate = reserveDate;
	}

	public void setReserveRang(String reserveRang) {
		this.reserveRang = reserveRang;
	}

	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	
	
}
