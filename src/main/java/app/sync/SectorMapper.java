/*
 * Single function object whose behaviour is chosen by the index given at construction. It can read
 * a sector feature's name, read a member's name, render a map entry as text, or format a byte as
 * hex. Any unlisted index filters a ContextElement down to a TaskElement.
 */
package app.sync;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import elements.ContextElement;
import function.UnaryFunction;
import pl.sybebex.sartrack.data.remote.MemberDto;
import pl.sybebex.sartrack.data.remote.SectorFeature;
import pl.sybebex.sartrack.ui.MainActivity;
import tasks.TaskElement;

import runtime.Intrinsics;

public final class SectorMapper implements UnaryFunction {
    /**
     * Selects the branch in invoke. 0 and 4 give the sector name, 1, 5 and 6 give byte hex, 2
     * gives entry text, 3 gives the member name, and any other value gives the task filter.
     */
    public final int index;

    public SectorMapper(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (index) {
            case 0: {
                // The argument is cast without an instanceof check, so a value of another type
                // throws ClassCastException.
                SectorFeature sectorFeature = (SectorFeature) obj;
                Intrinsics.checkParameterNotNull(sectorFeature, "it");
                return sectorFeature.getProperties().getName();
            }
            case 1: {
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                // Unboxing the byte makes a null element throw NullPointerException before any
                // formatting happens.
                value.byteValue();
                // Produces two lowercase hex digits. Byte 10 becomes "0a", and byte -1 becomes
                // "ff", because Formatter treats a negative Byte as unsigned.
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 2: {
                Map.Entry entry = (Map.Entry) obj;
                List layers = MainActivity.mapLayers;
                Intrinsics.checkParameterNotNull(entry, "it");
                Object key = entry.getKey();
                Object value = entry.getValue();
                // Joins key and value with a colon and a space. An entry "zone" -> 3 becomes
                // "zone: 3".
                return key + ": " + value;
            }
            case 3: {
                MemberDto memberDto = (MemberDto) obj;
                List layers = MainActivity.mapLayers;
                Intrinsics.checkParameterNotNull(memberDto, "it");
                return memberDto.getName();
            }
            case 4: {
                SectorFeature sectorFeature = (SectorFeature) obj;
                List layers = MainActivity.mapLayers;
                Intrinsics.checkParameterNotNull(sectorFeature, "it");
                return sectorFeature.getProperties().getName();
            }
            case 5: {
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 6: {
                Object[] args = new Object[1];
                Byte value = (Byte) obj;
                args[0] = value;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            default: {
                ContextElement element = (ContextElement) obj;
                // Returns the element itself when it is a TaskElement. Any other element,
                // including null, maps to null.
                if (element instanceof TaskElement) {
                    return (TaskElement) element;
                }
                return null;
            }
        }
    }
}
