/*
 * Passes each positioned quad of the source to a consumer as it is read, then returns it to the
 * caller. The quad is first copied into one reused instance, so the consumer and the caller see
 * the same object, and its contents change on the next call.
 */
package de.cybenix.query.iterator;

import de.cybenix.bitmap.quad.PositionedQuad;

import java.util.Iterator;
import java.util.function.Consumer;

public class ConsumingIterator implements Iterator {

    private Iterator<PositionedQuad> source;

    private PositionedQuad result = new PositionedQuad();

    private Consumer<PositionedQuad> consumer;

    public ConsumingIterator(Iterator<PositionedQuad> source, Consumer<PositionedQuad> consumer) {
        this.source = source;
        this.consumer = consumer;
    }

    @Override
    public boolean hasNext() {
        return source.hasNext();
    }

    public PositionedQuad nextItem() {
        result.copyFromPositioned(source.next());
        this.consumer.accept(result);
        return result;
    }

    @Override
    public Object next() {
        return nextItem();
    }
}
