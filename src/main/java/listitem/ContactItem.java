/*
 * Wraps a roster entry together with a sort letter computed once, in the constructor.
 * buildContactList keeps only roster entries, sorts them by letter and then by nickname, and marks
 * the first item of each letter as a header. The header flag is set only there, so an item built
 * directly with the constructor keeps false.
 */
package listitem;

import android.icu.text.Transliterator;

import com.renvovan.rainbowchat.bean.RosterElementEntity2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 通讯录好友行：一个好友及其按昵称（含备注）首字母得到的分类字母（A-Z，其它为"#"）。
 * 列表按分类字母排序，"#"排在最后；每个分类的第一行显示分类名。
 */
public class ContactItem
{
	/**
	 * The transliterator is created on first use and then reused by every later sortLetterOf call.
	 */
	private static Transliterator toLatin = null;

	private final RosterElementEntity2 rosterElement;
	private final String sortLetter;
	private boolean categoryHeader = false;

	public ContactItem(RosterElementEntity2 rosterElement)
	{
		this.rosterElement = rosterElement;
		this.sortLetter = sortLetterOf(rosterElement.getNickNameWithRemark());
	}

	/**
	 * 由好友列表生成排好序的通讯录行列表（非好友对象会被忽略）。
	 */
	public static List<ContactItem> buildContactList(List contacts)
	{
		List<ContactItem> items = new ArrayList<ContactItem>();
		if (contacts == null)
			return items;
		for (Object o : contacts)
		{
			if (o instanceof RosterElementEntity2)
				items.add(new ContactItem((RosterElementEntity2) o));
		}
		// "#"排在所有字母之后，同一分类内按昵称排序
		Collections.sort(items, (a, b) -> {
			// "#" is swapped for "~" when sorting. '~' (126) sorts after 'Z' (90) in
			// String.compareTo, so the "#" group comes last.
			int c = sortKey(a.sortLetter).compareTo(sortKey(b.sortLetter));
			// String.valueOf turns a null nickname into the text "null", so the comparison never
			// throws. compareTo compares by character code, so it is case-sensitive.
			return c != 0 ? c : String.valueOf(a.rosterElement.getNickNameWithRemark())
					.compareTo(String.valueOf(b.rosterElement.getNickNameWithRemark()));
		});
		String last = null;
		for (ContactItem item : items)
		{
			// The header flag depends on the sorted order. The first item is compared with null
			// and so always becomes a header; for example, letters A, A, B give true, false, true.
			item.categoryHeader = !item.sortLetter.equals(last);
			last = item.sortLetter;
		}
		return items;
	}

	private static String sortKey(String letter)
	{
		return "#".equals(letter) ? "~" : letter;
	}

	/** 取昵称首字的拼音/字母首字母（大写），不是字母时返回"#" */
	static String sortLetterOf(String name)
	{
		if (name == null || name.trim().isEmpty())
			return "#";
		// offsetByCodePoints takes a whole surrogate pair, such as an emoji, rather than half of
		// one.
		String first = name.trim().substring(0, name.trim().offsetByCodePoints(0, 1));
		try
		{
			if (toLatin == null)
				toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			// Han-Latin turns a Chinese character into pinyin and Latin-ASCII strips the accents,
			// so "张" becomes "zhang" and later "Z". If the transliterator cannot be created, the
			// original character is kept.
			first = toLatin.transliterate(first);
		}
		catch (Throwable e)
		{
			// 无汉字转拼音能力时按原字符处理
		}
		if (first.isEmpty())
			return "#";
		// Locale.ROOT keeps the upper-casing independent of the device language. Anything outside
		// A to Z, including digits and untransliterated characters, falls into "#".
		String letter = first.substring(0, 1).toUpperCase(Locale.ROOT);
		char c = letter.charAt(0);
		return (c >= 'A' && c <= 'Z') ? letter : "#";
	}

	public String getSortLetter()
	{
		return sortLetter;
	}

	/** 分类名（即分类字母） */
	public String getCategoryName()
	{
		return sortLetter;
	}

	/** 是否为本分类的第一行（需显示分类名） */
	public boolean isCategoryHeader()
	{
		return categoryHeader;
	}

	public RosterElementEntity2 getRosterElement()
	{
		return rosterElement;
	}

	public RosterElementEntity2 getUserInfo()
	{
		return rosterElement;
	}
}
