/*
 * Reads CPU details from Linux files: the maximum frequency of cpu0 from sysfs, and the value part
 * of the first line of /proc/cpuinfo. Each reader opens the file, reads one line and closes both
 * readers in finally. On a missing file or read error the exception is printed and the default is
 * returned.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class CpuInfo
{
	private static final String CPUINFO_MAX_FREQ_FILE = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
	private static final String CPU_INFO_FILE = "/proc/cpuinfo";

	public static int getMaxCpuFreq()
	{
		return readIntFromFile(CPUINFO_MAX_FREQ_FILE);
	}

	/**
	 * Returns 0 when the file is missing, unreadable or empty; non-numeric text throws
	 * NumberFormatException, which these catches do not handle, so it reaches the caller.
	 */
	private static int readIntFromFile(String fileName)
	{
		int ret = 0;
		FileReader fr = null;
		BufferedReader br = null;
		try
		{
			fr = new FileReader(fileName);
			br = new BufferedReader(fr);
			String text = br.readLine();
			if (text != null)
				ret = Integer.parseInt(text.trim());
			return ret;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{

			if (fr != null)
				try
				{
					fr.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			if (br != null)
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		return ret;
	}

	public static String getCpuInfoField()
	{
		String result = null;
		FileReader fr = null;
		BufferedReader br = null;
		try
		{
			fr = new FileReader(CPU_INFO_FILE);
			br = new BufferedReader(fr);
			String text = br.readLine();
			if (text != null)
			{
				// Splits at the first colon followed by whitespace, so a first line like "name\t:
				// value" yields "value"; a line without such a colon gives one token and tokens[1]
				// throws out of the method.
				String[] tokens = text.split(":\\s+", 2);
				result = tokens[1];
			}
			return result;
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fr != null)
				try
				{
					fr.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			if (br != null)
				try
				{
					br.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
		return result;
	}
}
