/*
 * Wraps one raw query value, such as a string, number, boolean, date, jsoup Element or Elements,
 * or list, and converts it on demand to text, boolean, date, number or list form. When the type
 * does not fit, it throws ValueException with the raw value appended to a decoded message.
 * Equality, hashing and ordering depend on the raw value alone, not on the modified or normalized
 * flags. After normalize, raw is always a String, so the typed accessors then behave as they do
 * for strings.
 */
package com.github.ralmelia.parser.merge.query;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.StringUtils;
import com.github.ralmelia.parser.merge.time.format.DateParser;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.github.ralmelia.parser.merge.exception.ValueException;
import com.github.ralmelia.spider.merge.TextCodec;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class Attribute implements Comparable<Attribute> {
    private boolean modified = false;
    private Object raw;
    private boolean normalized = false;

    public Attribute(Object obj) {
        this.raw = obj;
    }

    public final String asText() {
        Object obj = this.raw;
        // The texts of the Elements are concatenated with no separator between them.
        if (obj instanceof Elements) {
            StringBuilder sb = new StringBuilder();
            Iterator<Element> it = ((Elements) this.raw).iterator();
            while (it.hasNext()) {
                sb.append(it.next().text());
            }
            return sb.toString();
        }
        if (obj instanceof Element) {
            String tagName = ((Element) obj).tagName();
            String str = TextCodec.decode("");
            // Only an element whose tag name equals the decoded name returns its own text. Any
            // other Element falls through to String.valueOf, which gives its outer HTML.
            if (tagName == str || (tagName != null && tagName.equals(str))) {
                return ((Element) this.raw).text();
            }
        }
        // Lists are joined with a decoded separator; a null raw yields the text "null" from
        // String.valueOf.
        return obj instanceof List ? StringUtils.join((List) obj, TextCodec.decode("")) : String.valueOf(obj).trim();
    }

    public final Boolean asBoolean() {
        Object obj = this.raw;
        if (obj instanceof Boolean) {
            return (Boolean) obj;
        }
        // Any non-Boolean value is true when it is present and its text is not blank, so "0" gives
        // true while "  " gives false.
        return Boolean.valueOf(obj != null && !StringUtils.isBlank(asText()));
    }

    public final Date asDate() {
        Object obj = this.raw;
        String str = TextCodec.decode("");
        if (obj instanceof String) {
            try {
                // A parse failure is rethrown as the unchecked ValueException, with the same
                // message as the wrong-type branch.
                return DateParser.parse((String) obj);
            } catch (ParseException unused) {
                throw new ValueException(new StringBuilder(str).append(this.raw).toString());
            }
        } else if (obj instanceof Date) {
            return (Date) obj;
        } else {
            throw new ValueException(new StringBuilder(str).append(this.raw).toString());
        }
    }

    public final Double asDouble() {
        Object obj = this.raw;
        if (obj instanceof String) {
            // Strings go through BigDecimal, so a non-numeric string throws NumberFormatException
            // rather than ValueException.
            return Double.valueOf(new BigDecimal((String) this.raw).doubleValue());
        }
        if (obj instanceof Number) {
            return Double.valueOf(((Number) obj).doubleValue());
        }
        throw new ValueException(new StringBuilder(TextCodec.decode("")).append(this.raw).toString());
    }

    public final Elements asNodeList() {
        // This is an unchecked cast that throws ClassCastException unless raw is Elements;
        // isNodeList tells whether it will succeed.
        return (Elements) this.raw;
    }

    public final List<String> asStringList() {
        // Only the List type is cast; the element types are not checked here.
        return (List) this.raw;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Attribute.class != obj.getClass()) {
            return false;
        }
        Attribute attribute = (Attribute) obj;
        Object obj2 = this.raw;
        Object obj3 = attribute.raw;
        // Raws are compared by identity first, so two null raws count as equal.
        if (obj2 == obj3) {
            return true;
        }
        return obj2 != null && obj2.equals(obj3);
    }

    public final Long asLong() {
        Object obj = this.raw;
        if (obj instanceof String) {
            // Strings are rounded half up to a whole number, so "2.5" gives 3 and "-2.5" gives -3.
            // Values beyond the long range keep only the low-order bits through
            // BigDecimal.longValue.
            return Long.valueOf(new BigDecimal((String) this.raw).setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
        }
        if (obj instanceof Number) {
            // Number.longValue truncates, so a Double of 2.7 gives 2, unlike the rounding applied
            // to strings.
            return Long.valueOf(((Number) obj).longValue());
        }
        throw new ValueException(new StringBuilder(TextCodec.decode("")).append(this.raw).toString());
    }

    public final Class getValueClass() {
        Object obj = this.raw;
        return obj == null ? Object.class : obj.getClass();
    }

    public final int hashCode() {
        Object obj = this.raw;
        return obj == null ? 0 : obj.hashCode();
    }

    public final boolean isModified() {
        return this.modified;
    }

    public final boolean isBoolean() {
        return this.raw instanceof Boolean;
    }

    public final boolean isDate() {
        return this.raw instanceof Date;
    }

    public final boolean isNodeList() {
        return this.raw instanceof Elements;
    }

    public final boolean isNormalized() {
        return this.normalized;
    }

    public final boolean isList() {
        return this.raw instanceof List;
    }

    public final boolean isNumber() {
        return this.raw instanceof Number;
    }

    public final boolean isString() {
        return this.raw instanceof String;
    }

    public final void markModified() {
        this.modified = true;
    }

    // Drops one leading character for each marker the value starts with, then removes both markers from the end.
    public final void normalize() {
        // The flag is set even when nothing is stripped.
        this.normalized = true;
        // String.valueOf turns a null raw into the text "null", so raw is a String from here on.
        String valueOf = String.valueOf(this.raw);
        String first = TextCodec.decode("");
        if (!StringUtils.isEmpty(valueOf) && !StringUtils.isEmpty(first) && valueOf.startsWith(first)) {
            // Only one character is cut, whatever the marker's length, and the second check then
            // runs on the already shortened text.
            valueOf = valueOf.substring(1);
        }
        String second = TextCodec.decode("");
        String stripped = !StringUtils.isEmpty(valueOf) && !StringUtils.isEmpty(second) && valueOf.startsWith(second) ? valueOf.substring(1) : valueOf;
        // Each removeEnd strips at most one trailing occurrence, and the first marker is removed
        // before the second. Text ending in the first marker followed by the second therefore
        // keeps the first marker.
        this.raw = StringUtils.removeEnd(StringUtils.removeEnd(stripped, first), second);
    }

    public final String toString() {
        ToStringBuilder objectPrinter = new ToStringBuilder(this);
        objectPrinter.append(this.raw);
        objectPrinter.append(TextCodec.decode(""), this.modified);
        objectPrinter.append(TextCodec.decode(""), this.normalized);
        return objectPrinter.toString();
    }

    public final int compareTo(Attribute attribute) {
        // Equal raws, including two nulls, compare as 0. A null argument or one with a null raw
        // sorts before this one, and a null raw here sorts first.
        if (equals(attribute)) {
            return 0;
        }
        if (attribute == null || attribute.raw == null) {
            return 1;
        }
        Object obj = this.raw;
        if (obj == null) {
            return -1;
        }
        if (obj instanceof String) {
            // The type of this raw picks the comparison, and the other side is converted, so a
            // String is compared against the other value's text form.
            return asText().compareTo(attribute.asText());
        }
        if (obj instanceof Number) {
            // Numeric comparison calls asDouble on the argument, which throws ValueException if
            // the argument is neither a String nor a Number.
            return asDouble().compareTo(attribute.asDouble());
        }
        // Booleans, dates, lists and nodes cannot be ordered, so comparing them throws.
        throw new ValueException(new StringBuilder(TextCodec.decode("")).append(toString()).toString());
    }
}
