/*
 * Stand-in for libMp4File.so, the maker's MP4 packer that Mp4FILE loads. It hands the work to
 * Debian's FFmpeg: mp4packVideo takes one Annex-B NAL unit at a time (each starting 00 00 00 01,
 * SPS and PPS first), keeps the first SPS and PPS as the track's parameter sets, and writes each
 * picture's NAL unit as one sample of an .mp4 through libavformat.
 */
#include <jni.h>
#include <string.h>
#include <libavformat/avformat.h>

#define FRAMES_PER_SECOND 25

static AVFormatContext *output;
static AVStream *stream;
static uint8_t parameterSets[1024];
static int parameterSetsLength;
static int headerWritten;
static int64_t frameCount;

/* Video passes the picture's width first and its height second. */
JNIEXPORT jboolean JNICALL Java_com_cyrovik_mrkv8_Mp4FILE_mp4init(JNIEnv *env, jclass cls, jstring packname, jint height, jint width, jint frame)
{
	const char *path = (*env)->GetStringUTFChars(env, packname, NULL);
	int ret = avformat_alloc_output_context2(&output, NULL, "mp4", path);
	if (ret >= 0)
		ret = avio_open(&output->pb, path, AVIO_FLAG_WRITE);
	(*env)->ReleaseStringUTFChars(env, packname, path);
	if (ret < 0) {
		avformat_free_context(output);
		output = NULL;
		return JNI_FALSE;
	}
	stream = avformat_new_stream(output, NULL);
	stream->time_base = (AVRational){ 1, FRAMES_PER_SECOND };
	stream->codecpar->codec_type = AVMEDIA_TYPE_VIDEO;
	stream->codecpar->codec_id = AV_CODEC_ID_H264;
	stream->codecpar->width = height;
	stream->codecpar->height = width;
	parameterSetsLength = 0;
	headerWritten = 0;
	frameCount = 0;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_cyrovik_mrkv8_Mp4FILE_mp4packVideo(JNIEnv *env, jclass cls, jbyteArray data, jint length, jint idrFlag)
{
	if (!output || length <= 4)
		return;
	jbyte *nal = (*env)->GetByteArrayElements(env, data, NULL);
	int type = nal[4] & 0x1F;
	if ((type == 7 || type == 8) && !headerWritten) {
		if (parameterSetsLength + length <= (int)sizeof parameterSets) {
			memcpy(parameterSets + parameterSetsLength, nal, length);
			parameterSetsLength += length;
		}
	} else if ((type == 1 || type == 5) && (headerWritten || parameterSetsLength > 0)) {
		if (!headerWritten) {
			stream->codecpar->extradata = av_mallocz(parameterSetsLength + AV_INPUT_BUFFER_PADDING_SIZE);
			memcpy(stream->codecpar->extradata, parameterSets, parameterSetsLength);
			stream->codecpar->extradata_size = parameterSetsLength;
			headerWritten = avformat_write_header(output, NULL) >= 0;
		}
		AVPacket *packet = av_packet_alloc();
		if (headerWritten && av_new_packet(packet, length) == 0) {
			memcpy(packet->data, nal, length);
			packet->pts = packet->dts = frameCount++;
			packet->duration = 1;
			packet->flags = type == 5 ? AV_PKT_FLAG_KEY : 0;
			av_packet_rescale_ts(packet, (AVRational){ 1, FRAMES_PER_SECOND }, stream->time_base);
			av_write_frame(output, packet);
		}
		av_packet_free(&packet);
	}
	(*env)->ReleaseByteArrayElements(env, data, nal, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_cyrovik_mrkv8_Mp4FILE_mp4close(JNIEnv *env, jclass cls)
{
	if (!output)
		return;
	if (headerWritten)
		av_write_trailer(output);
	avio_closep(&output->pb);
	avformat_free_context(output);
	output = NULL;
}
