package unnamed;

import aten.kvm2.audio.AudioReceiver;

class ReceiverStarter implements Runnable {
   final AudioReceiver receiver;
   final ChatUser port;
   final AudioController controller;

   ReceiverStarter(AudioController controller,AudioReceiver receiver,ChatUser port) {
      this.controller = controller;
      this.receiver = receiver;
      this.port = port;
   }

   public void run() {
      controller.initReceiver(receiver,port);
   }
}
