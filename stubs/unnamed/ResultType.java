// Stand-in for the type tag of a platform channel result (StringListResult.type).
package unnamed;

public interface ResultType {
}
