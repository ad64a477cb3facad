/*
 * Iterates over the lines of a string, splitting on "\n", "\r" or "\r\n", and leaves the
 * terminators out of each line. state is 0 when the next line must be scanned, 1 when one is ready
 * and 2 when done. terminator holds the length of the break after the ready line, or -1 when that
 * line runs to the end of the text. next() moves position past the break. A -1 terminator ends
 * iteration on the following hasNext. For example "a\r\nb" yields "a" and then "b". A trailing
 * newline yields a final empty line, and an empty string yields one empty line.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class StringLineIterator implements Iterator {
    public int position;
    public int terminator;
    public final String text;
    public int lineEnd;
    public int state;

    public StringLineIterator(String str) {
        this.text = str;
    }

    @Override
    public final boolean hasNext() {
        // Starts at 2 for "\r\n", set to 1 for a lone "\r" or "\n" and to -1 when the scan reaches
        // the end.
        int terminatorLength = 2;
        int currentState = this.state;
        if (currentState != 0) {
            if (currentState == 1) {
                return true;
            }
            return false;
        } else if (this.terminator < 0) {
            this.state = 2;
            return false;
        } else {
            String str = this.text;
            int end = str.length();
            int index = this.position;
            int length = str.length();
            while (true) {
                if (index >= length) {
                    terminatorLength = -1;
                    break;
                }
                char c = str.charAt(index);
                if (c != '\n' && c != '\r') {
                    index++;
                    continue;
                }
                int next;
                // Only "\r" directly followed by "\n" keeps length 2; at "a\rb" the "\r" at index
                // 1 gives lineEnd 1 and terminator 1.
                if (c != '\r' || (next = index + 1) >= str.length() || str.charAt(next) != '\n') {
                    terminatorLength = 1;
                }
                end = index;
                break;
            }
            this.state = 1;
            this.terminator = terminatorLength;
            this.lineEnd = end;
            return true;
        }
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            this.state = 0;
            int end = this.lineEnd;
            int start = this.position;
            // For "a\r\nb" the first line ends at 1 with terminator 2, so the next scan starts at
            // 3.
            this.position = this.terminator + end;
            return this.text.subSequence(start, end).toString();
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
