package unnamed;

class AudioInitTask implements Runnable {
   final AudioController controller;

   AudioInitTask(AudioController controller) {
      this.controller = controller;
   }

   public void run() {
      controller.initAudioDevice();
   }
}
