/*
 * Shifts bytes by a fixed offset, and separately turns strings into digit strings of four
 * characters per byte. encrypt and restore change the given array in place and return it;
 * restoreStringFromInt reverses encryptIntString.
 */
package dornefen.utilib.utils;

/**
 * 偏移加密
 * 分组加密思路，此方案是仅为加密字符串，为私密数据加专门加密。其它类型和自由定义的字符串数组不再适用
 */
public class EncrytUtils {

    private final int key = 89;

    /**
     * 加密字节方案
     */
    public byte[] encrypt(byte[] b) {
        for (int i = 0; i < b.length; i++) {

            // Byte arithmetic wraps: 50 plus 89 gives -117, and restore turns -117 minus 89 back
            // into 50.
            b[i] += key;
        }
        return b;
    }

    public byte[] encrypt(String string) {
        byte[] b = string.getBytes();
        return encrypt(b);
    }

    public byte[] restore(byte[] b) {
        for (int i = 0; i < b.length; i++) {
            b[i] -= key;
        }
        return b;
    }

    /**
     * 加密字符串转化的数字
     */
    public String encryptIntString(String str) {
        byte[] bytes = str.getBytes();
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes a sign digit followed by three magnitude digits: byte 65 becomes
            // 0065, and byte -3 becomes 1003.
            sb.append((b > 0)?("0"+addZero(b,3)):("1"+addZero(b,3)));
        }
        return sb.toString();
    }

    /**
     * 从数字串还原字符串
     */
    public String restoreStringFromInt(String string) {
        byte[] bytes=new byte[string.length()/4];
        for(int i=0;i<bytes.length;i++){
            //1符号位，三个数字
            bytes[i]=(byte)Integer.valueOf(string.substring(i*4+1,i*4+4)).intValue();
            //修改符号
            if(Integer.valueOf(string.substring((i*4),(i*4+1))).intValue()==1){
                bytes[i]*=-1;
            }
        }
        // Uses the platform default charset, matching the getBytes call in encryptIntString.
        return new String(bytes);
    }

    /**
     * 返回整数绝对值的字符串形式，位数不足时前面补零
     */
    private String addZero(int i,int length){
        StringBuilder sb=new StringBuilder();
        i=Math.abs(i);
        int tem;
        for(int m=length-1;m>=0;m--){
            // tem is the digit at place m; for 65 the loop emits 0, 6, 5.
            tem=i/((int)(Math.pow(10,m)));
            sb.append(tem);
            i-=(tem*Math.pow(10,m));
        }
        return sb.toString();
    }
}
