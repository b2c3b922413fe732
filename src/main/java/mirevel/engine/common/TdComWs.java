package mirevel.engine.common;

/**
 * 提供webservice的公共类
 */
public abstract class TdComWs {
	private TdWebServicePubLishBean bean;
	public TdWebServicePubLishBean getBean() {
		return bean;
	}
	public void setBean(TdWebServicePubLishBean bean) {
		this.bean = bean;
	}
	/**
	 * 调用TDS平台的交易接口
	 * @param code 交易代码
	 * @param xml 请求字符
	 * @param packetFormat 报文格式
	 * @return 返回的xml报文
	 */
	public String  callTrans(String code,String xml,String packetFormat){
		// bean must be set first. Both publish methods set it before the endpoint goes live.
		return bean.process(code, xml, packetFormat);
	}
}
