/*
 * Stand-in for libffmpeg.so, the camera maker's decoder library that Video loads. It hands the
 * work to Debian's FFmpeg: DecoderNal feeds the Annex-B NAL unit it is given (SPS, PPS, then a
 * key frame) to libavcodec's H.264 decoder and writes each decoded picture into the out buffer
 * as RGB_565 at 1280x720, the Bitmap that Video copies it into.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libswscale/swscale.h>

#define OUT_WIDTH 1280
#define OUT_HEIGHT 720

static AVCodecContext *decoder;
static AVPacket *packet;
static AVFrame *frame;
static struct SwsContext *scaler;

JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_InitDecoder(JNIEnv *env, jobject self)
{
	if (decoder)
		return 0;
	decoder = avcodec_alloc_context3(avcodec_find_decoder(AV_CODEC_ID_H264));
	decoder->flags |= AV_CODEC_FLAG_LOW_DELAY;
	decoder->thread_count = 1;
	packet = av_packet_alloc();
	frame = av_frame_alloc();
	return avcodec_open2(decoder, NULL, NULL);
}

JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_UninitDecoder(JNIEnv *env, jobject self)
{
	avcodec_free_context(&decoder);
	av_packet_free(&packet);
	av_frame_free(&frame);
	sws_freeContext(scaler);
	scaler = NULL;
	return 0;
}

/* Returns the number of bytes written to out: 0 while no picture is ready, negative on error. */
JNIEXPORT jint JNICALL Java_com_cyrovik_mrkv8_Video_DecoderNal(JNIEnv *env, jobject self, jbyteArray in, jint insize, jbyteArray out)
{
	if (!decoder)
		return -1;
	if (av_new_packet(packet, insize) < 0)
		return -1;
	(*env)->GetByteArrayRegion(env, in, 0, insize, (jbyte *)packet->data);
	int ret = avcodec_send_packet(decoder, packet);
	av_packet_unref(packet);
	if (ret < 0)
		return ret;
	int written = 0;
	while (avcodec_receive_frame(decoder, frame) == 0) {
		scaler = sws_getCachedContext(scaler, frame->width, frame->height, frame->format,
			OUT_WIDTH, OUT_HEIGHT, AV_PIX_FMT_RGB565LE, SWS_BILINEAR, NULL, NULL, NULL);
		jbyte *pixels = (*env)->GetByteArrayElements(env, out, NULL);
		uint8_t *planes[1] = { (uint8_t *)pixels };
		int strides[1] = { OUT_WIDTH * 2 };
		sws_scale(scaler, (const uint8_t *const *)frame->data, frame->linesize, 0, frame->height, planes, strides);
		(*env)->ReleaseByteArrayElements(env, out, pixels, 0);
		written = OUT_WIDTH * OUT_HEIGHT * 2;
	}
	return written;
}
