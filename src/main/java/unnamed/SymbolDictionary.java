package unnamed;

public class SymbolDictionary {
 public final int dictSize = 0x100;
 public final int tableSize = 0x800;

 public short symbols[] = new short[dictSize];
 public short counts[] = new short[dictSize];
 public short slots[] = new short[tableSize+dictSize];
 public short slotKeys[] = new short[tableSize+dictSize];
 
 protected int count = 0;
 
 public int getCount() { return count; }

 public void clear() {
  // 255 marks an empty slot
  for (int i = 0; i < tableSize+dictSize; i++)
   slots[i] = 255;

  count = 0; 
 }

 public short hash(short symbol) {
  short key = symbol;
  short h = key;

  h = (short)(h ^ ((h >>> 9) & 0xFF));
  return (short) (h & (tableSize-1) & 0xFF);
 }

 public int add(short symbol) {
  if (count < dictSize) {
   short i = hash(symbol);
   while ((slots[i] != 255) && slotKeys[i] != symbol) {
    i++;
   }
   if (slots[i] != 255) {
     counts[slots[i]]++;
     return slots[i];
   }
   slots[i] = (short) (count & 0xFF);
   slotKeys[i] = symbol;
   symbols[count] = symbol;
   counts[count] = 1;
  }
  
  count++; 
  return count-1;
 }

 public short find(short symbol) {
  short i = hash(symbol);
  while ((slots[i] != 255) && slotKeys[i] != symbol) {
   i++;
  }

  return (slots[i] != 255) ? slots[i] : -1;
 }

 public void sortByCount() {
  for (int i = 0; i < count; i++)
   for (int j = i + 1; j < count; j++) {
    int is = hash(symbols[i]);
    while (symbols[i] != symbols[slots[is]])
     is++;

    if (counts[i] < counts[j]) {
     int js = 0; 
     js = hash( symbols[ j ] ); 
     while( symbols[ j ] != symbols[ slots[ js ]] ) 
      js ++;         
     short s = slots[is];
     slots[is] = slots[js];
     slots[js] = s;
     s = counts[i];
     counts[i] = counts[j];
     counts[j] = s;
     s = symbols[i];
     symbols[i] = symbols[j];
     symbols[j] = s;
    }
   }
  
 }
};
