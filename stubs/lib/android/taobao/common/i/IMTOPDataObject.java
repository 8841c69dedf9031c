// Stand-in for the Taobao SDK's IMTOPDataObject: marks a bean that is bound from an MTOP response.
package android.taobao.common.i;

public interface IMTOPDataObject {
}
