/*
 * A scope over a working list of jsoup elements, with a link to the parent scope it was derived
 * from and a marked flag. Both factories copy their input into a fresh Elements, and withParent
 * copies the parent's current items. Later changes to the source list therefore do not alter the
 * scope's initial contents, whereas setItems installs the given list without copying it.
 */
package com.github.ralmelia.parser.merge.query;

import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import com.github.ralmelia.parser.merge.exception.ValueException;
import com.github.ralmelia.spider.merge.TextCodec;

public final class ElementScope {
    private boolean marked = false;
    private Elements items;
    private ElementScope parent;

    private ElementScope(Element element) {
        Elements elementList = new Elements();
        this.items = elementList;
        elementList.add(element);
    }

    private ElementScope(Elements elementList) {
        Elements elementList2 = new Elements();
        this.items = elementList2;
        elementList2.addAll(elementList);
    }

    public static ElementScope of(Element element) {
        return new ElementScope(element);
    }

    public static ElementScope ofList(Elements elementList) {
        return new ElementScope(elementList);
    }

    public static ElementScope withParent(ElementScope elementScope) {
        // The copy shares its Element objects with the parent; only the list itself is new.
        ElementScope ofList = ofList(elementScope.items);
        ofList.setParent(elementScope);
        return ofList;
    }

    public final Element getOnly() {
        // The size must be exactly one, so the empty check inside never yields null. Any other
        // size throws, with the size appended to a decoded message.
        if (this.items.size() == 1) {
            return this.items.isEmpty() ? null : this.items.get(0);
        }
        throw new ValueException(new StringBuilder(TextCodec.decode("")).append(this.items.size()).toString());
    }

    public final Elements getItems() {
        return this.items;
    }

    public final ElementScope getParent() {
        return this.parent;
    }

    public final boolean isMarked() {
        return this.marked;
    }

    public final void setParent(ElementScope elementScope) {
        this.parent = elementScope;
    }

    public final void setItems(Elements elementList) {
        this.items = elementList;
    }

    public final void unmark() {
        this.marked = false;
    }

    /**
     * This is package-private, so only classes in this package can set the flag, while unmark is
     * public.
     */
    final void mark() {
        this.marked = true;
    }
}
