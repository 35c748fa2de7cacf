package xml.codec;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 字段反序列化 {@link XmlCodec#fromXml(XmlPullParser, String)}
 *
 * @param <T> 字段类型
 */
public interface XmlFieldReader<T> {
	/**
	 * 字段读取
	 *
	 * @param xpp   xml解析
	 * @param field 字段对象
	 * @param tag   字段名
	 */
	void fromXml(XmlPullParser xpp, T field, String tag)
			throws IOException, XmlPullParserException;
}
