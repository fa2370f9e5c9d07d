/*
 * Declares no members; it joins Collection<e_2> with f8.a_2 into one type.
 */
package wa;

import java.util.Collection;

public interface f_2 extends Collection<e_2>, f8.a_2 {
}
