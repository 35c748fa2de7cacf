package xml.codec;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 对象序列化 / 反序列化
 *
 * @param <T> actual return type
 */
public interface XmlCodec<T> {
	/**
	 * 对象读取
	 *
	 * @param xpp           xml解析
	 * @param excludeFields 排除字段
	 * @return 返回对象
	 */
	T fromXml(XmlPullParser xpp, String excludeFields) throws XmlPullParserException, IOException;

	/**
	 * 对象写入
	 *
	 * @param xs            xml序列化对象
	 * @param field         字段对象
	 * @param excludeFields 排除字段
	 */
	void toXml(XmlSerializer xs, T field, String excludeFields) throws XmlPullParserException, IOException;
}
