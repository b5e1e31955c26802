// Part of the replacement backend (see CampusServer).
package stubserver;

public class MallRoutes {

  static void register(final CampusServer s) {
  }
}
