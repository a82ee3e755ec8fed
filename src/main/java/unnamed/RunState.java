/*
 * Groups four integer counters with the RemoteMouseSender that owns them.
 */
package unnamed;

class RunState
{
  int dx;
  int dy;
  int steps;
  int total;
  final RemoteMouseSender owner;

  RunState(RemoteMouseSender owner)
  {
    this.owner = owner;
  }
}
