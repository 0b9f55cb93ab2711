package com.talrolor.calendar.almanac.month.core;

import java.util.ArrayList;
import java.util.List;

public class DistributeUtil {
  /**
   * Splits total into part nearly equal pieces; the remainder is spread one by one over the first pieces.
   */
  public static List<Integer> split(int total, int part) {
    // part must not be zero, or this divides by zero. Example: split(10, 3) gives [4, 3, 3].
    int avg = total/part;
    int residue = total % part;
    List<Integer> items = new ArrayList<>();
    for(int i=0;i<part;i++){
      int v = avg;
      if(residue >0){
        v+=1;
      }
      items.add(v);
      residue-=1;
    }
    return items;
  }
}
