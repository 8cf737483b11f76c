package navigation;

/**
 * The name MainActivity implements and most fragments check for; the members are Navigator's.
 */
public interface FlowNavigator extends Navigator {
}
